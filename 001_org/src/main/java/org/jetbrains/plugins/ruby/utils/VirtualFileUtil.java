/*
 * Static helpers for the IntelliJ virtual file system. They look up a VirtualFile for a path, turn
 * paths into file URLs, join and normalize slash-separated paths, and compute relative paths
 * either by string length or by walking parent links. The methods share no state, and the private
 * constructor keeps the class from being instantiated. compareVirtualFiles supplies the ordering
 * used by VirtualFilesComparator.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileUtil {
  @NonNls public static final char VFS_PATH_SEPARATOR = '/';

  private VirtualFileUtil() {
  }

  /**
   * Finds VirtualFile which represents file with specified path (url).
   *
   * @param path physical file path (platform-independent)
   * @return virtual file
   */
  @Nullable
  public static VirtualFile findFileBy(@NotNull final String path) {
    final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file != null) {
      return file;
    }

    // Only reached when the local lookup misses. Outside unit-test mode that miss yields null, and
    // the temp file system is never consulted.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return TempFileSystem.getInstance().findFileByPath(path);
    }

    return null;
  }

  public static String constructLocalUrl(@NotNull final String path) {
    // Input that is already a file URL is returned unchanged, so a second call on a result is
    // harmless. Otherwise backslashes become '/' before the path is wrapped as a URL.
    if (path.startsWith("file://")) {
      return path;
    }
    return VfsUtilCore.pathToUrl(FileUtil.toSystemIndependentName(path));
  }

  @NotNull
  public static Collection<String> convertPathsToLocalUrls(@NotNull final Collection<String> paths) {
    // Empty input returns the shared immutable empty list, so callers must not add to the result.
    if (paths.isEmpty()) {
      return Collections.emptyList();
    }

    final List<String> urls = new ArrayList<String>();
    for (String path : paths) {
      urls.add(constructLocalUrl(path));
    }

    return urls;
  }

  public static int compareVirtualFiles(@NotNull final VirtualFile file1, @NotNull final VirtualFile file2) {
    // The ordering ignores case, so "/a/B" and "/a/b" compare as 0.
    return file1.getPath().compareToIgnoreCase(file2.getPath());
  }

  public static boolean isValid(@Nullable final VirtualFile file) {
    return file != null && file.isValid();
  }

  @NotNull
  public static String buildUrl(@NotNull final String rootUrl, @NotNull final String relativePath) {
    final String sep = rootUrl.endsWith(String.valueOf(VFS_PATH_SEPARATOR))? "" :String.valueOf(VFS_PATH_SEPARATOR);
    return rootUrl + sep + FileUtil.toSystemIndependentName(relativePath);
  }

  public static String buildSystemIndependentPath(@NotNull final String rootPath, @NotNull final String relativePath) {
    // Unlike buildUrl, the root is normalized too, so ("C:\\r", "a") gives "C:/r/a".
    final String normalizedRootPath = FileUtil.toSystemIndependentName(rootPath);
    final String separator = normalizedRootPath.endsWith(String.valueOf(VFS_PATH_SEPARATOR)) ? "" : String.valueOf(VFS_PATH_SEPARATOR);
    return normalizedRootPath + separator + FileUtil.toSystemIndependentName(relativePath);
  }

  public static boolean fileExists(@Nullable final VirtualFile file) {
    return file != null && file.exists();
  }

  @Nullable
  public static String getRelativePath(@NotNull final String filePathOrUrl, @NotNull final String rootPathOrUrl) {
    // Only the lengths are checked, and the first root-length characters are dropped without
    // comparing them. For ("/r/a/b", "/r") the remainder "/a/b" loses its leading '/' to give
    // "a/b". Equal lengths give "".
    if (filePathOrUrl.length() < rootPathOrUrl.length()) {
      return null;
    }
    String relativePath = filePathOrUrl.substring(rootPathOrUrl.length());
    if (relativePath.length() > 0 && relativePath.charAt(0) == VFS_PATH_SEPARATOR) {
      relativePath = relativePath.substring(1);
    }
    return relativePath;
  }


  @Nullable
  public static String getFirstFolderNameFromRelativePath(final VirtualFile file, final VirtualFile root) {
    final String relativePath = VfsUtilCore.getRelativePath(file, root, VFS_PATH_SEPARATOR);
    // A null or empty relative path returns null. Otherwise the text before the first '/' is
    // returned: "lib/a.rb" gives "lib", and "a.rb" gives "a.rb".
    if (StringUtil.isEmpty(relativePath)) {
      return null;
    }

    int idx = relativePath.indexOf(VFS_PATH_SEPARATOR);
    String name;
    if (idx == -1) {
      name = relativePath;
    } else {
      name = relativePath.substring(0, idx);
    }
    return name;
  }

  @Nullable
  public static List<String> getRelativePath(@NotNull final VirtualFile file, @NotNull final VirtualFile root) {
    List<String> result = new ArrayList<String>();

    // The walk starts at the parent, so the file's own name is never included. Names are gathered
    // bottom-up and then reversed. For /r/a/b/x.rb under /r this yields [a, b]. A direct child of
    // root yields an empty list, and null means root was not found among the ancestors.
    VirtualFile curfile = file.getParent();
    while (curfile != null) {
      if (Comparing.equal(curfile, root)) {
        Collections.reverse(result);
        return result;
      }

      result.add(curfile.getName());
      curfile = curfile.getParent();
    }

    return null;
  }

  @NotNull
  public static String convertToVFSPathAndNormalizeSlashes(@NotNull final String path) {
    String result = FileUtil.toSystemIndependentName(path);
    // Only one trailing separator is removed: "a\\b\\" becomes "a/b", and "/" becomes "".
    if (result.length() != 0 && result.charAt(result.length() - 1) == VFS_PATH_SEPARATOR) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  public static boolean existsNewerThanTimeStamp(@Nullable final VirtualFile root, final long ts) {
    if (root == null) {
      return false;
    }

    // Stops the traversal at the first file newer than the time stamp
    final VirtualFileVisitor.Result result = VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor() {
      @NotNull
      public Result visitFileEx(@NotNull final VirtualFile file) {
        // The comparison is strictly greater. skipTo(root) aborts the walk and sets skipToParent
        // on the returned result, which is what the final non-null check detects.
        return file.getTimeStamp() > ts ? skipTo(root) : CONTINUE;
      }
    });
    return (result.skipToParent != null);
  }

  /**
   * Delegates to compareVirtualFiles, so sorting with it orders files by path, ignoring case.
   */
  public static class VirtualFilesComparator implements Comparator<VirtualFile> {
    @Override
    public int compare(final VirtualFile file1, final VirtualFile file2) {
      return VirtualFileUtil.compareVirtualFiles(file1, file2);
    }
  }
}
