/*
 * Sets up the base factory with a function that builds a Rails server configuration for a given
 * project.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * Makes Rails server run configurations.
 */
public class RailsServerRunConfigurationFactory extends RubyRunConfigurationFactoryBase {
  public RailsServerRunConfigurationFactory(final RailsServerRunConfigurationType type) {
    super(type);
    setFactoryMethod(new Function<Project, AbstractRubyRunConfiguration>() {
      @Override
      public AbstractRubyRunConfiguration fun(final Project project) {
        // Each call makes a fresh configuration that names this factory as its creator.
        return new RailsServerRunConfiguration(project, RailsServerRunConfigurationFactory.this);
      }
    });
  }
}
