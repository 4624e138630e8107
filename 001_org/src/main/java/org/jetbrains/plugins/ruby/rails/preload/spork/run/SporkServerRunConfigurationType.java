/*
 * Registers the Spork server run configuration type with the platform by supplying its id, display
 * name, description and icon. It also supplies one factory, created once in the constructor, which
 * both getConfigurationFactories and getFactory return. getInstance looks up the instance the
 * platform has registered instead of creating a new one.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class SporkServerRunConfigurationType implements ConfigurationType {
  /**
   * Fixed id returned by getId; run configurations of this type are keyed by it.
   */
  @NonNls public static final String ID = "SporkRunConfigurationType";
  public static SporkServerRunConfigurationType getInstance() {
    // Finds the registered instance by class, so callers share the factory that the platform uses.
    return ConfigurationTypeUtil.findConfigurationType(SporkServerRunConfigurationType.class);
  }                                            

  private final SporkServerRunConfigurationFactory factory;

  public SporkServerRunConfigurationType() {
    factory = new SporkServerRunConfigurationFactory(this);
  }

  @Override
  public String getDisplayName() {
    return RBundle.message("spork.server.run.configuration.type.name");
  }

  @Override
  public String getConfigurationTypeDescription() {
    return RBundle.message("spork.server.run.configuration.type.description");
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.Configuration.Run_spork_server;
  }

  @Override
  @NotNull
  public String getId() {
    return ID;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // Builds a new array on each call, but it always wraps the same factory instance.
    return new ConfigurationFactory[]{factory};
  }

  public SporkServerRunConfigurationFactory getFactory() {
      return factory;
  }
}
