/*
 * Wraps a controller's spec file together with its module. Because the constructor is private,
 * fromFile is the only way to build one, and it never wraps null or a folder.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RSpec spec of a controller: spec/controllers/users_controller_spec.rb.
 */
public class RailsRSpecControllerTest extends RailsRSpecTest {
  private RailsRSpecControllerTest(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  /**
   * Null for a missing file.
   */
  @Nullable
  public static RailsRSpecControllerTest fromFile(@Nullable final VirtualFile file, final Module module) {
    // Only null and directories are rejected; the file's name and location are not checked.
    return file != null && !file.isDirectory() ? new RailsRSpecControllerTest(file, module) : null;
  }
}
