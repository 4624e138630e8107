package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.openapi.options.SettingsEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

  /**
   * The editor of what this extension keeps in the configuration, shown with its settings under the title; none by
   * default.
   */
  @Nullable
  public <T extends AbstractRubyRunConfiguration> SettingsEditor<T> createEditor(@NotNull final T configuration) {
    return null;
  }

  @NotNull
  public String getEditorTitle() {
    return "";
  }
}
