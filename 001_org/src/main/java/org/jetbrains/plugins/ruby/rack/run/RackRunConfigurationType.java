/*
 * Describes the Rack run configuration type: its display name, description, icon and fixed id,
 * plus the single factory that creates its configurations. getInstance looks up the registered
 * instance, so callers share that instance's factory.
 */
package org.jetbrains.plugins.ruby.rack.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class RackRunConfigurationType implements ConfigurationType {
  /**
   * Each type instance owns exactly one factory, built with a reference back to it.
   * getConfigurationFactories wraps this same factory in a new array on every call.
   */
  private final RackRunConfigurationFactory factory = new RackRunConfigurationFactory(this);

  public static RackRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(RackRunConfigurationType.class);
  }

  public String getDisplayName() {
    return "Rack";
  }

  public String getConfigurationTypeDescription() {
    return "Rack Application Configuration";
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Configuration.Run_rack_task;
  }

  @NotNull
  public String getId() {
    return "RackRunConfigurationType";
  }

  public RackRunConfigurationFactory getFactory() {
    return factory;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{factory};
  }
}
