/*
 * Registers the Capistrano run configuration kind with the IDE: a display name and description
 * from the plugin's message bundle, an icon, a fixed id, and one factory that builds a
 * CapistranoRunConfiguration for a project. getInstance looks up the instance the platform
 * registered instead of creating one.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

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
 * Run configurations of Capistrano tasks: cap run by the module's interpreter with the stage and the task.
 */
public class CapistranoRunConfigurationType implements ConfigurationType {
  @NonNls public static final String ID = "CapistranoRunConfigurationType";

  /**
   * The function reads the factory field only when it is called, after construction has finished,
   * so the new configuration gets the assigned factory.
   */
  private final ConfigurationFactory factory = new RubyRunConfigurationFactoryBase(this, new Function<Project, AbstractRubyRunConfiguration>() {
    @Override
    public AbstractRubyRunConfiguration fun(final Project project) {
      return new CapistranoRunConfiguration(project, factory);
    }
  });

  public static CapistranoRunConfigurationType getInstance() {
    // Returns the registered instance; constructing a new one would bring a second factory.
    return ConfigurationTypeUtil.findConfigurationType(CapistranoRunConfigurationType.class);
  }

  public String getDisplayName() {
    return RBundle.message("run.configuration.capistrano.type.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.capistrano.type.description");
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Configuration.Ruby_script;
  }

  @NotNull
  public String getId() {
    // The id under which the platform stores and finds configurations of this type.
    return ID;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // Each call returns a new array holding the same single factory.
    return new ConfigurationFactory[]{factory};
  }
}
