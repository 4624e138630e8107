package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * Makes Rake run configurations.
 */
public class RakeRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public RakeRunConfigurationFactory(final RakeRunConfigurationType type) {
    super(type);
    setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
      @Override
      public AbstractRubyRunConfiguration fun(final Project project) {
        return new RakeRunConfiguration(project, RakeRunConfigurationFactory.this);
      }
    });
  }
}
