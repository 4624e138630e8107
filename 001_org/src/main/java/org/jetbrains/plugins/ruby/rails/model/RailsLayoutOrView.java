package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A view or a layout: a template that belongs to a controller by its folder or its name.
 */
public abstract class RailsLayoutOrView extends RailsBaseView {
  protected RailsLayoutOrView(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }
}
