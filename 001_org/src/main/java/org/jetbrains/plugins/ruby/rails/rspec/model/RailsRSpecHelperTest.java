/*
 * Wraps a helper's spec file with its module. It is built only through fromFile, which gives null
 * for a missing file or a directory.
 */
package org.jetbrains.plugins.ruby.rails.rspec.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RSpec spec of a helper: spec/helpers/users_helper_spec.rb.
 */
public class RailsRSpecHelperTest extends RailsRSpecTest {
  private RailsRSpecHelperTest(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  /**
   * Null for a missing file.
   */
  @Nullable
  public static RailsRSpecHelperTest fromFile(@Nullable final VirtualFile file, final Module module) {
    // Any plain file is accepted here, whatever its name or folder.
    return file != null && !file.isDirectory() ? new RailsRSpecHelperTest(file, module) : null;
  }
}
