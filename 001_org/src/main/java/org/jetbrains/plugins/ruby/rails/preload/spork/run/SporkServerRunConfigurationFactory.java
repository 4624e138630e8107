/*
 * Builds Spork server run configurations. The constructor hands the base class a factory method
 * that turns a project into a new configuration bound to this factory.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * Makes Spork server run configurations.
 */
public class SporkServerRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public SporkServerRunConfigurationFactory(final SporkServerRunConfigurationType type) {
    super(type);
    // The anonymous function reaches this factory through the qualified this, so each
    // configuration it makes points back to the factory that created it.
    setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
      @Override
      public AbstractRubyRunConfiguration fun(final Project project) {
        return new SporkServerRunConfiguration(project, SporkServerRunConfigurationFactory.this);
      }
    });
  }
}
