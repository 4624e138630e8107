/*
 * Describes the Rails server run configuration type to the platform with its name, description,
 * icon and id. Its single factory is created together with the type.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Run configuration type for the Rails server.
 */
public class RailsServerRunConfigurationType implements ConfigurationType {
  /**
   * One factory per type, so getConfigurationFactories hands out the same instance on every call.
   */
  private final RailsServerRunConfigurationFactory factory = new RailsServerRunConfigurationFactory(this);

  /**
   * Returns the instance registered with the platform.
   */
  public static RailsServerRunConfigurationType getInstance() {
    // The type is looked up among the registered types, not newly created.
    return ConfigurationTypeUtil.findConfigurationType(RailsServerRunConfigurationType.class);
  }

  public String getDisplayName() {
    return "Rails";
  }

  public String getConfigurationTypeDescription() {
    return "Rails server configuration";
  }

  public Icon getIcon() {
    return RubyIcons.Rails.Rails;
  }

  @NotNull
  public String getId() {
    // The platform matches stored configurations to their type by this id, so it must stay fixed.
    return "RailsRunConfigurationType";
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{factory};
  }
}
