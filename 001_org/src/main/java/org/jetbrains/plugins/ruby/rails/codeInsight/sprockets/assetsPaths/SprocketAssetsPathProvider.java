package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds folders to the Sprockets load path of a Rails application.
 */
public interface SprocketAssetsPathProvider {
  ExtensionPointName<SprocketAssetsPathProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.sprocketAssetsPathProvider");

  /**
   * @param group the name of an assets group ("javascripts"...) for the folders of that kind, or
   *              null for the folders that hold assets of any kind
   */
  @NotNull
  List<LoadPathDescriptor> getLoadPath(@NotNull Module module, @Nullable String group);
}
