package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the file places of Ruby backtraces and error messages ("from lib/a.rb:12:in `foo'", "a.rb:3: syntax
 * error") links to that line of the file. A relative path is taken from the working directory, then from the
 * project's folder; a place in no existing file gets no link.
 */
public class RStackTraceFilter implements Filter {
  @NonNls private static final Pattern FILE_LINE =
    Pattern.compile("((?:[A-Za-z]:)?[^\\s:'\"`(\\[]*(?:\\.rb|\\.rake|\\.erb|\\.rhtml|\\.haml|\\.ru|\\.gemspec|Rakefile|Gemfile|Capfile)):(\\d+)");

  private final Project myProject;
  private final String myWorkingDirectory;

  public RStackTraceFilter(@NotNull final Project project) {
    this(project, null);
  }

  public RStackTraceFilter(@NotNull final Project project, @Nullable final String workingDirectory) {
    myProject = project;
    myWorkingDirectory = workingDirectory;
  }

  @Nullable
  @Override
  public Result applyFilter(final String line, final int entireLength) {
    final Matcher matcher = FILE_LINE.matcher(line);
    while (matcher.find()) {
      final File file = findFile(matcher.group(1));
      if (file == null) continue;
      final int lineStart = entireLength - line.length();
      final int lineNumber = Integer.parseInt(matcher.group(2));
      return new Result(lineStart + matcher.start(), lineStart + matcher.end(),
                        new OpenSrcFileHyperlinkInfo(myProject, file, Math.max(lineNumber - 1, 0)));
    }
    return null;
  }

  @Nullable
  private File findFile(@NotNull final String path) {
    final File file = new File(path);
    if (file.isAbsolute()) return file.isFile() ? file : null;
    for (String dir : new String[]{myWorkingDirectory, myProject.getBasePath()}) {
      if (dir == null || dir.isEmpty()) continue;
      final File relative = new File(dir, path);
      if (relative.isFile()) return relative;
    }
    return null;
  }
}
