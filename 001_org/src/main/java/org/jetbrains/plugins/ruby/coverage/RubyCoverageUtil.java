package org.jetbrains.plugins.ruby.coverage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;

/**
 * Makes a run collect coverage, and tells which lines of a Ruby source file hold code, for files that a coverage
 * run did not touch.
 */
public class RubyCoverageUtil {
  @NonNls private static final String COLLECTOR_SCRIPT = "rb/coverage/coverage_collector.rb";
  @NonNls private static final String DATA_FILE_ENV = "RUBY_COVERAGE_DATA_FILE";

  private RubyCoverageUtil() {
  }

  /**
   * The interpreter of the command line is to collect its program's coverage (with the collector script, which
   * writes Ruby's Coverage result as JSON) into the file the coverage settings name for the run; data of an
   * earlier run there is dropped.
   */
  public static void collectCoverage(@NotNull final GeneralCommandLine commandLine,
                                     @NotNull final RubyCoverageEnabledConfiguration settings) throws ExecutionException {
    final String collector = RubyUtil.getScriptFullPath(COLLECTOR_SCRIPT);
    if (collector == null) {
      throw new ExecutionException("Cannot find " + COLLECTOR_SCRIPT);
    }
    final File dataFile = new File(settings.getCoverageFilePath());
    FileUtil.delete(dataFile);
    dataFile.getParentFile().mkdirs();
    commandLine.getParametersList().addAt(0, "-r" + collector);
    commandLine.getEnvironment().put(DATA_FILE_ENV, dataFile.getPath());
  }

  /**
   * One flag per line of the file: true for a line of code; blank lines, comment lines, =begin/=end
   * documentation and everything after __END__ are not code. Null if the file can't be read.
   */
  @Nullable
  public static boolean[] determineSrcCodeLines(@NotNull final File file) {
    final String text;
    try {
      text = FileUtil.loadFile(file);
    }
    catch (IOException e) {
      return null;
    }
    final String[] lines = text.split("\r\n|\r|\n", -1);
    // a final line break doesn't start another line
    final int count = text.isEmpty() ? 0 : (lines[lines.length - 1].isEmpty() ? lines.length - 1 : lines.length);
    final boolean[] result = new boolean[count];
    boolean inDoc = false;
    for (int i = 0; i < count; i++) {
      final String line = lines[i];
      if (inDoc) {
        inDoc = !line.startsWith("=end");
        continue;
      }
      if (line.startsWith("=begin")) {
        inDoc = true;
        continue;
      }
      if (line.equals("__END__")) {
        break;
      }
      final String trimmed = line.trim();
      result[i] = trimmed.length() > 0 && !trimmed.startsWith("#");
    }
    return result;
  }

  /**
   * Whether the line (from 0) is most likely no code: the tool reported it as none, or it reported an unrun
   * line that the source file shows as blank, comment or documentation.
   */
  public static boolean isMostLikelyNonSrcCode(final int line, @NotNull final RCovRawFileData rawData) {
    if (!rawData.isRelevant(line)) return true;
    if (rawData.getHits(line) > 0) return false;
    final boolean[] srcLines = rawData.getSrcCodeLines();
    return srcLines != null && line < srcLines.length && !srcLines[line];
  }
}
