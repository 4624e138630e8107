/*
 * Holds the name, data file path, runner and working directory of one coverage run, all fixed at
 * construction. getCoverageData hands both the data file and the suite itself to the runner, so
 * the runner can read the working directory while it loads.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The coverage of a run of a Ruby configuration: its data file, read by the runner, and the working
 * directory the run's relative paths start from.
 */
public class RubyCoverageSuite implements CoverageSuite {
  private final String myName;
  private final String myCoverageDataFileName;
  private final CoverageRunner myRunner;
  /**
   * May be null, since the constructor accepts null. Callers of getWorkingDirectory must handle
   * that case.
   */
  private final String myWorkingDirectory;

  public RubyCoverageSuite(@NotNull final String name, @NotNull final String coverageDataFileName,
                           @NotNull final CoverageRunner runner, @Nullable final String workingDirectory) {
    myName = name;
    myCoverageDataFileName = coverageDataFileName;
    myRunner = runner;
    myWorkingDirectory = workingDirectory;
  }

  @Override
  public String getPresentableName() {
    return myName;
  }

  @Override
  public String getCoverageDataFileName() {
    return myCoverageDataFileName;
  }

  @Override
  public CoverageRunner getRunner() {
    return myRunner;
  }

  @Nullable
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @Override
  public ProjectData getCoverageData() {
    // Loads the file again on each call, because this class keeps no copy of the loaded data.
    return myRunner.loadCoverageData(new File(myCoverageDataFileName), this);
  }
}
