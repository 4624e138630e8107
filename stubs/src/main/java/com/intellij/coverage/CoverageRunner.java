// Stand-in of the host platform: reads the data file a coverage tool wrote. Runners are the <coverageRunner>
// extensions.
package com.intellij.coverage;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

public abstract class CoverageRunner {
    public abstract ProjectData loadCoverageData(File sessionDataFile, CoverageSuite baseCoverageSuite);

    public abstract String getPresentableName();

    public abstract String getId();

    public abstract String getDataFileExtension();

    public abstract boolean acceptsCoverageEngine(CoverageEngine engine);

    /** The registered runner of the class. */
    public static <T extends CoverageRunner> T getInstance(Class<T> runnerClass) {
        for (Object extension : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.coverageRunner")) {
            if (runnerClass.isInstance(extension)) return runnerClass.cast(extension);
        }
        return null;
    }
}
