package org.jetbrains.plugins.ruby;

import com.intellij.platform.DirectoryProjectGenerator;

import org.jetbrains.annotations.NotNull;

/**
 * A generator of a new project of some Ruby framework. It keeps the settings its wizard step edits (the Ruby SDK
 * first), and the project is generated with them.
 */
public abstract class RubyFrameworkProjectGenerator implements DirectoryProjectGenerator<RubyProjectSettings> {
  private final RubyProjectSettings savedSettings = new RubyProjectSettings();

  @NotNull
  public RubyProjectSettings getSavedSettings() {
    return savedSettings;
  }
}
