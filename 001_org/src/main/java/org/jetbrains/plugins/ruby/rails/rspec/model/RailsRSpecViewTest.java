/*
 * Wraps a view spec file and its module as a Rails file item. The private constructor leaves
 * fromFile as the only way to build one, so a null file never becomes an instance.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RSpec spec of a view: spec/views/users/index.html.erb_spec.rb.
 */
public class RailsRSpecViewTest extends RailsRSpecTest {
  private RailsRSpecViewTest(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  /**
   * Null for a missing file.
   */
  @Nullable
  public static RailsRSpecViewTest fromFile(@Nullable final VirtualFile file, final Module module) {
    // A directory also gives null, so each instance stands for a plain file.
    return file != null && !file.isDirectory() ? new RailsRSpecViewTest(file, module) : null;
  }
}
