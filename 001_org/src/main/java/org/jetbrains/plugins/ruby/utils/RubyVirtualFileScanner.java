package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

/**
 * Tells Ruby files among the files of a project.
 */
public class RubyVirtualFileScanner {
  private RubyVirtualFileScanner() {
  }

  /**
   * A Ruby file: a file (not a folder) whose name has the Ruby file type.
   */
  public static boolean isRubyFile(@Nullable final VirtualFile file) {
    return file != null && !file.isDirectory() && isRubyFile(file.getName());
  }

  public static boolean isRubyFile(@Nullable final String fileName) {
    if (fileName == null) return false;
    return fileName.endsWith("." + RubyFileType.DEFAULT_EXTENSION) ||
           FileTypeManager.getInstance().getFileTypeByFileName(fileName) == RubyFileType.RUBY;
  }
}
