package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Which files are rake files by their names.
 */
public class RakeUtilBase {
  @NonNls private static final String RAKE_EXTENSION = "rake";

  protected RakeUtilBase() {
  }

  /**
   * A file rake reads as a rakefile (RakeUtil.RAKEFILE_NAMES) or a file of tasks (NAME.rake).
   */
  public static boolean isRakeFileByNamingConventions(@Nullable final VirtualFile file) {
    if (file == null || file.isDirectory()) return false;
    if (RAKE_EXTENSION.equals(file.getExtension())) return true;
    for (String name : RakeUtil.RAKEFILE_NAMES) {
      if (name.equals(file.getName())) return true;
    }
    return false;
  }
}
