/*
 * Describes the Rake kind of run configuration to the IDE: its id, display name, description and
 * icon. It owns the one factory it reports. createConfiguration passes that factory to the
 * project's RunManager to build a configuration, then binds it to a module and a task.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.module.Module;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class RakeRunConfigurationType implements ConfigurationType {

  private final RakeRunConfigurationFactory factory;

  @NonNls
  public final static String ID = "RakeRunConfigurationType";

  /**
   * Looks up the instance the platform registered instead of constructing one, so callers share
   * its factory.
   */
  public static RakeRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(RakeRunConfigurationType.class);
  }

  @NonNls
  private static final String DISPLAY_NAME = "Rake";

  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.rake.description");
  }

  public Icon getIcon() {
    return RubyIcons.Rake.Rake_runConfiguration;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  public RakeRunConfigurationType() {
    // The factory receives this type while the constructor is still running.
    factory = new RakeRunConfigurationFactory(this);
  }
  
  public RakeRunConfigurationFactory getRakeFactory() {
    return factory;
  }

  /**
   * A new array each call, always holding the same single factory.
   */
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{factory};
  }

  /**
   * The task name is used both as the configuration's name and as its Rake task; the cast relies
   * on the factory producing RakeRunConfiguration objects.
   */
  public RunnerAndConfigurationSettings createConfiguration(Module module, @NonNls String taskName) {
    final RunnerAndConfigurationSettings settings = RunManager.getInstance(module.getProject()).createRunConfiguration(taskName, factory);
    final RakeRunConfiguration rakeRunConfiguration = (RakeRunConfiguration)settings.getConfiguration();
    rakeRunConfiguration.setModule(module);
    rakeRunConfiguration.setTaskName(taskName);
    return settings;
  }
}
