package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the file links that test runners print ("file:///home/a/test/a_test.rb:12", "./spec/a_spec.rb:3") links
 * to that line of the file. A relative path is taken from the working directory, then from the module's content
 * roots; without a module there is no project to open the file in, so nothing is linked.
 */
public class RFileLinksFilter implements Filter {
  @NonNls private static final Pattern FILE_LINK = Pattern.compile("(?:file://)?((?:[A-Za-z]:)?[^\\s:'\"`(\\[]+\\.\\w+):(\\d+)");

  private final Module myModule;
  private final String myWorkDir;

  public RFileLinksFilter(@Nullable final Module module, @Nullable final String workDir) {
    myModule = module;
    myWorkDir = workDir;
  }

  @Nullable
  @Override
  public Result applyFilter(final String line, final int entireLength) {
    if (myModule == null) return null;
    final Matcher matcher = FILE_LINK.matcher(line);
    while (matcher.find()) {
      final File file = findFile(matcher.group(1));
      if (file == null) continue;
      final int lineStart = entireLength - line.length();
      final int lineNumber = Integer.parseInt(matcher.group(2));
      return new Result(lineStart + matcher.start(), lineStart + matcher.end(),
                        new OpenSrcFileHyperlinkInfo(myModule.getProject(), file, Math.max(lineNumber - 1, 0)));
    }
    return null;
  }

  @Nullable
  private File findFile(final String path) {
    final File file = new File(path);
    if (file.isAbsolute()) return file.isFile() ? file : null;
    final List<String> dirs = new ArrayList<String>();
    dirs.add(myWorkDir);
    for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
      dirs.add(root.getPath());
    }
    for (String dir : dirs) {
      if (dir == null || dir.isEmpty()) continue;
      final File relative = new File(dir, path);
      if (relative.isFile()) return relative;
    }
    return null;
  }
}
