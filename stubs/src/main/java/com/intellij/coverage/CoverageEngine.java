// Stand-in of the host platform: a language's coverage support: which run configurations it covers and the
// coverage settings it keeps for them. Engines are the <coverageEngine> extensions.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

public abstract class CoverageEngine {
    public abstract boolean isApplicableTo(RunConfigurationBase configuration);

    public abstract CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfigurationBase configuration);

    public static List<CoverageEngine> getEngines() {
        List<CoverageEngine> engines = new ArrayList<>();
        for (Object extension : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.coverageEngine")) {
            engines.add((CoverageEngine) extension);
        }
        return engines;
    }
}
