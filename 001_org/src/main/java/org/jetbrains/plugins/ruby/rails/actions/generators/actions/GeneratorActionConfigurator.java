package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a Rails generator is hidden in a module; a generator is hidden when one configurator says so.
 */
public interface GeneratorActionConfigurator {
  ExtensionPointName<GeneratorActionConfigurator> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.generatorActionConfigurator");

  boolean isHidden(@NotNull SimpleGeneratorAction action, @NotNull Module module);
}
