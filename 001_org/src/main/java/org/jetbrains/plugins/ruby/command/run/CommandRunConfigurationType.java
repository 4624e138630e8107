/*
 * Registers the "Gem Command" run configuration type. It holds one CommandRunConfigurationFactory,
 * built with this type, and exposes it both through getFactory and as the only entry of
 * getConfigurationFactories. getInstance looks up the platform's registered instance instead of
 * constructing a new type.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class CommandRunConfigurationType implements ConfigurationType {
  /**
   * The factory gets this while the type is still being constructed, during field initialisation.
   */
  private final CommandRunConfigurationFactory myFactory = new CommandRunConfigurationFactory(this);

  public static CommandRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(CommandRunConfigurationType.class);
  }

    @Override
    public String getDisplayName() {
        return "Gem Command";
    }

    @Override
    public String getConfigurationTypeDescription() {
        return "Configuration of gem command";
    }

    @Override
    public Icon getIcon() {
        return RubyIcons.Ruby.Rubygems;
    }

    @Override
    @NotNull
  public String getId() {
        return "CommandRunConfigurationType";
    }

  public CommandRunConfigurationFactory getFactory() {
    return myFactory;
  }
  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    // Each call returns a new array, but it always holds the same factory object.
    return new ConfigurationFactory[]{myFactory};
  }
}
