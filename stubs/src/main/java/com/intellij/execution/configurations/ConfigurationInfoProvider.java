// Stand-in of the host platform: the run configuration a runner's settings are made for.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ProgramRunner;

public interface ConfigurationInfoProvider {
    ProgramRunner getRunner();

    RunConfiguration getConfiguration();
}
