// Stand-in of the host platform: the coverage runner's settings of a run configuration (none of its own).
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;

public class CoverageRunnerData implements RunnerSettings {
}
