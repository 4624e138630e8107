// Stand-in of the host platform: the coverage data of a run, read by its runner from the run's data file.
package com.intellij.coverage;

import com.intellij.rt.coverage.data.ProjectData;

public interface CoverageSuite {
    String getPresentableName();

    String getCoverageDataFileName();

    CoverageRunner getRunner();

    ProjectData getCoverageData();
}
