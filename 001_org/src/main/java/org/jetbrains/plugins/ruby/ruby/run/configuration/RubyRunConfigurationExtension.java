package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;

import org.jetbrains.annotations.NotNull;

/**
 * Adds to Ruby run configurations what another part of the Ruby support needs (e.g. running through
 * bundler); registered as org.jetbrains.plugins.ruby.runConfigurationExtension.
 */
public abstract class RubyRunConfigurationExtension {
  /**
   * Sets this extension's defaults on a factory's new template configuration.
   */
  public abstract void extendTemplateConfiguration(@NotNull AbstractRubyRunConfiguration configuration);

  /**
   * Adapts a configuration a producer made for the location; nothing by default.
   */
  public void extendCreatedConfiguration(@NotNull final AbstractRubyRunConfiguration configuration, @NotNull final Location location) {
  }
}
