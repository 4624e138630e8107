/*
 * Project-level annotator service that supplies a line total for files with no coverage data. It
 * counts source lines with RubyCoverageUtil, so uncovered Ruby files still show a size.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.BaseCoverageAnnotator;
import com.intellij.coverage.SimpleCoverageAnnotator;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ruby coverage annotator.
 */
public class RubyCoverageAnnotator extends SimpleCoverageAnnotator {

  public RubyCoverageAnnotator(final Project project) {
    super(project);
  }

  public static RubyCoverageAnnotator getInstance(@NotNull final Project project) {
    return ServiceManager.getService(project, RubyCoverageAnnotator.class);
  }

  /**
   * Provide total lines info for non-affected by coverage files.
   */
  @Override
  @Nullable
  protected BaseCoverageAnnotator.FileCoverageInfo fillInfoForUncoveredFile(@NotNull final File file) {
    final boolean[] srcLines = RubyCoverageUtil.determineSrcCodeLines(file);
    // When the source lines can't be determined, no info is reported for the file.
    if (srcLines == null) return null;

    int srcNumber = 0;
    for (boolean srcLine : srcLines) {
      if (srcLine) srcNumber++;
    }

    final BaseCoverageAnnotator.FileCoverageInfo info = new BaseCoverageAnnotator.FileCoverageInfo();
    // Only the total is set. For example, a 10-line file with 7 source lines reports 7, and the
    // covered count keeps its default.
    info.totalLineCount = srcNumber;
    return info;
  }

}
