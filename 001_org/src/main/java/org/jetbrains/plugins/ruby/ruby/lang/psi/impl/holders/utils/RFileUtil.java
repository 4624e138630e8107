package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The files that require, require_relative and load calls name: the path their argument evaluates
 * to, and the files found for it on a load path.
 */
public class RFileUtil {
  @NonNls public static final String RB_FILE_SUFFIX = ".rb";
  @NonNls private static final String FILE_CONSTANT = "__FILE__";

  private RFileUtil() {
  }

  /**
   * @return the path the call's first argument evaluates to (see evaluateRequirement), or null when
   *         the call has no argument or it evaluates to nothing
   */
  @Nullable
  public static String evaluateRequirePath(@NotNull final VirtualFile file, @NotNull final RCall call) {
    final List<RPsiElement> arguments = call.getArguments();
    if (arguments.isEmpty()) return null;
    final String path = evaluateRequirement(file, arguments.get(0));
    return path.isEmpty() ? null : path;
  }

  /**
   * @return the path a require call in the file names, as evaluateRequirePath gives it
   */
  @Nullable
  public static String getRequirePath(@NotNull final VirtualFile file, @NotNull final RCall call) {
    return evaluateRequirePath(file, call);
  }

  /**
   * Evaluates a path expression written in the file: a string, __FILE__ (the file's path), and the
   * File.dirname, File.join and File.expand_path of such expressions.
   *
   * @return the path, or "" for what can't be evaluated
   */
  @NotNull
  public static String evaluateRequirement(@NotNull final VirtualFile file, @NotNull final PsiElement element) {
    if (FILE_CONSTANT.equals(element.getText())) {
      return file.getPath();
    }
    if (element instanceof RCall) {
      final RCall call = (RCall)element;
      final List<String> arguments = new ArrayList<String>();
      for (RPsiElement argument : call.getArguments()) {
        arguments.add(evaluateRequirement(file, argument));
      }
      final String command = call.getCommand();
      if ("File.dirname".equals(command) && arguments.size() == 1) {
        final String parent = new File(arguments.get(0)).getParent();
        return parent != null ? toSystemIndependent(parent) : "";
      }
      if ("File.join".equals(command) && !arguments.isEmpty()) {
        final StringBuilder joined = new StringBuilder();
        for (String argument : arguments) {
          if (joined.length() > 0 && joined.charAt(joined.length() - 1) != '/') joined.append('/');
          joined.append(argument);
        }
        return joined.toString();
      }
      if ("File.expand_path".equals(command) && (arguments.size() == 1 || arguments.size() == 2)) {
        // A relative path is taken from the second argument, else from the file's folder.
        final String base = arguments.size() == 2 ? arguments.get(1) : file.getParent().getPath();
        final File path = new File(arguments.get(0));
        if (!path.isAbsolute() && base.isEmpty()) return "";
        return toSystemIndependent((path.isAbsolute() ? path : new File(base, arguments.get(0))).toPath().normalize().toString());
      }
      return "";
    }
    return RubyPsiUtil.getInstance().getElementText(element);
  }

  /**
   * The files a require of the path finds: beside the file for a relative require, else the absolute
   * path or the path under each folder of the load path; the path itself and with ".rb" added.
   *
   * @param prefix what the path must start with, null for any path
   */
  @NotNull
  public static Collection<VirtualFile> findFilesForName(@NotNull final Project project, @NotNull final Collection<VirtualFile> loadPath,
                                                         @NotNull final String path, @NotNull final VirtualFile file,
                                                         final boolean isRelative, @Nullable final String prefix) {
    final Collection<VirtualFile> result = new LinkedHashSet<VirtualFile>();
    if (prefix != null && !path.startsWith(prefix)) return result;
    if (isRelative) {
      addFiles(file.getParent(), path, result);
    }
    else if (new File(path).isAbsolute()) {
      for (String name : new String[]{path, path + RB_FILE_SUFFIX}) {
        final VirtualFile found = LocalFileSystem.getInstance().findFileByPath(name);
        if (found != null && !found.isDirectory()) {
          result.add(found);
          break;
        }
      }
    }
    else {
      for (VirtualFile root : loadPath) {
        addFiles(root, path, result);
      }
    }
    return result;
  }

  private static void addFiles(@Nullable final VirtualFile root, @NotNull final String path, @NotNull final Collection<VirtualFile> result) {
    if (root == null || !root.isValid()) return;
    for (String name : new String[]{path, path + RB_FILE_SUFFIX}) {
      final VirtualFile found = root.findFileByRelativePath(name);
      if (found != null && !found.isDirectory()) {
        result.add(found);
        return;
      }
    }
  }

  @NotNull
  private static String toSystemIndependent(@NotNull final String path) {
    return path.replace(File.separatorChar, '/');
  }
}
