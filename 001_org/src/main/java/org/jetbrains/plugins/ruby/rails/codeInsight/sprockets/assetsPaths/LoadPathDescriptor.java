package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of the Sprockets load path and the kind of assets it holds: "javascripts",
 * "stylesheets", "images", or null for a folder of any kind (app/assets/fonts).
 */
public class LoadPathDescriptor {
  @NotNull private final VirtualFile myVirtualFile;
  @Nullable private final String myType;

  public LoadPathDescriptor(@NotNull final VirtualFile virtualFile, @Nullable final String type) {
    myVirtualFile = virtualFile;
    myType = type;
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Nullable
  public String getType() {
    return myType;
  }
}
