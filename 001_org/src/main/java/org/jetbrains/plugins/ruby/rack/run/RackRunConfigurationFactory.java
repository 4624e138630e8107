/*
 * Gives the Ruby factory base a function that makes a new RackRunConfiguration for a project,
 * passing this factory so that each configuration made knows the factory it came from.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * Makes Rack run configurations.
 */
public class RackRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public RackRunConfigurationFactory(final RackRunConfigurationType type) {
    super(type);
    setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
      @Override
      public AbstractRubyRunConfiguration fun(final Project project) {
        // RackRunConfigurationFactory.this is the enclosing factory, not the anonymous Function.
        return new RackRunConfiguration(project, RackRunConfigurationFactory.this);
      }
    });
  }
}
