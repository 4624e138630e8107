// Stand-in of the host platform: a run configuration that runs in a module of the project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ModuleBasedConfiguration extends RunConfigurationBase {
    private final RunConfigurationModule myConfigurationModule;

    protected ModuleBasedConfiguration(String name, RunConfigurationModule configurationModule, ConfigurationFactory factory) {
        super(configurationModule.getProject(), factory, name);
        myConfigurationModule = configurationModule;
    }

    public RunConfigurationModule getConfigurationModule() {
        return myConfigurationModule;
    }
}
