package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsFileItem;

/**
 * An RSpec spec file of an item of a Rails application.
 */
public abstract class RailsRSpecTest extends RailsFileItem {
  protected RailsRSpecTest(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }
}
