// Stand-in of the host platform: a run configuration as the run manager keeps it.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
    RunConfiguration getConfiguration();

    ConfigurationFactory getFactory();

    String getName();

    void setName(String name);

    boolean isTemporary();

    void setTemporary(boolean temporary);
}
