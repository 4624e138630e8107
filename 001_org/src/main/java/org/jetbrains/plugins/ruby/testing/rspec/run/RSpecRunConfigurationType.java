/*
 * Registers the run configuration kind for RSpec with a single factory, whose function creates a
 * new RSpecRunConfiguration for a project. The display name and description come from RBundle, and
 * the icon is the RSpec example icon. getInstance looks up the instance the platform registered,
 * rather than creating one.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationFactoryBase;

/**
 * The kind of run configuration that runs RSpec examples.
 */
public class RSpecRunConfigurationType implements ConfigurationType {
  /**
   * Returned by getId, which the platform uses to identify this configuration type.
   */
  @NonNls public static final String ID = "RSpecRunConfigurationType";

  /**
   * The anonymous function reads myFactory only when fun runs, after construction, so the field is
   * already set by then.
   */
  private final ConfigurationFactory myFactory = new RubyRunConfigurationFactoryBase(this, new Function<Project, AbstractRubyRunConfiguration>() {
    @Override
    public AbstractRubyRunConfiguration fun(final Project project) {
      return new RSpecRunConfiguration(project, myFactory);
    }
  });

  @Override
  public String getDisplayName() {
    return RBundle.message("rspec.run.configuration.type.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return RBundle.message("rspec.run.configuration.type.description");
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Rspec.Rspec_example;
  }

  @Override
  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // A new one-element array is returned on each call, so callers cannot change the factory list.
    return new ConfigurationFactory[]{myFactory};
  }

  /**
   * The registered instance.
   */
  public static RSpecRunConfigurationType getInstance() {
    // Finds the registered instance among the platform's configuration types.
    return ConfigurationTypeUtil.findConfigurationType(RSpecRunConfigurationType.class);
  }
}
