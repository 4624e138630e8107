package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

/**
 * Tells Ruby files among the files of a project, and lists the files of a module's folders.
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

  /**
   * The files under the folder that are in the module's content, sorted by name.
   *
   * @param includeDirectories whether folders are listed too
   * @param recursive          whether the files of subfolders are listed (else only the folder's children)
   */
  public static List<VirtualFile> searchFilesUnderDirectory(@NotNull final Module module, @NotNull final VirtualFile directory,
                                                            final boolean includeDirectories, final boolean recursive) {
    final List<VirtualFile> result = new ArrayList<VirtualFile>();
    collectFiles(ModuleRootManager.getInstance(module).getFileIndex(), directory, includeDirectories, recursive, result);
    return result;
  }

  private static void collectFiles(final ModuleFileIndex index, final VirtualFile directory, final boolean includeDirectories,
                                   final boolean recursive, final List<VirtualFile> result) {
    final VirtualFile[] children = directory.getChildren();
    if (children == null) return;
    final VirtualFile[] sorted = children.clone();
    Arrays.sort(sorted, new Comparator<VirtualFile>() {
      public int compare(final VirtualFile f1, final VirtualFile f2) {
        return f1.getName().compareTo(f2.getName());
      }
    });
    for (VirtualFile child : sorted) {
      if (!index.isInContent(child)) continue;
      if (!child.isDirectory() || includeDirectories) {
        result.add(child);
      }
      if (child.isDirectory() && recursive) {
        collectFiles(index, child, includeDirectories, true, result);
      }
    }
  }

  /**
   * Adds the Ruby files under the folder, at any depth, to the result; nothing for no folder.
   */
  public static void addRubyFiles(@Nullable final VirtualFile directory, @NotNull final Collection<VirtualFile> result) {
    if (directory == null || !directory.isValid()) return;
    for (VirtualFile child : directory.getChildren()) {
      if (child.isDirectory()) {
        addRubyFiles(child, result);
      }
      else if (isRubyFile(child)) {
        result.add(child);
      }
    }
  }

  /**
   * The files and/or folders under the root (not the root itself), sorted by name within each folder.
   *
   * @param recursive          whether what lies in subfolders is listed too (else only the root's children)
   * @param includeFiles       whether files are listed
   * @param includeDirectories whether folders are listed
   */
  @NotNull
  public static List<VirtualFile> getRelativeFilesUnderRoot(@NotNull final VirtualFile root, final boolean recursive,
                                                            final boolean includeFiles, final boolean includeDirectories) {
    final List<VirtualFile> result = new ArrayList<VirtualFile>();
    final VirtualFile[] children = root.isValid() ? root.getChildren().clone() : new VirtualFile[0];
    Arrays.sort(children, new Comparator<VirtualFile>() {
      public int compare(final VirtualFile f1, final VirtualFile f2) {
        return f1.getName().compareTo(f2.getName());
      }
    });
    for (VirtualFile child : children) {
      if (child.isDirectory() ? includeDirectories : includeFiles) {
        result.add(child);
      }
      if (child.isDirectory() && recursive) {
        result.addAll(getRelativeFilesUnderRoot(child, true, includeFiles, includeDirectories));
      }
    }
    return result;
  }

  /**
   * The "lib" folders of the given folders (e.g. of each plugin under vendor/plugins), in their order.
   */
  @NotNull
  public static List<VirtualFile> findLibsSubDirectories(@Nullable final VirtualFile[] directories) {
    final List<VirtualFile> result = new ArrayList<VirtualFile>();
    if (directories == null) return result;
    for (VirtualFile directory : directories) {
      final VirtualFile lib = directory.isDirectory() ? directory.findChild("lib") : null;
      if (lib != null && lib.isDirectory()) {
        result.add(lib);
      }
    }
    return result;
  }
}
