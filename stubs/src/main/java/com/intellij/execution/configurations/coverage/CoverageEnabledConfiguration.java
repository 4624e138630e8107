// Stand-in of the host platform: the coverage settings of a run configuration, made by the coverage engine
// that covers the configuration and kept with it.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class CoverageEnabledConfiguration {
    private static final Map<RunConfigurationBase, CoverageEnabledConfiguration> ourConfigurations = new WeakHashMap<>();
    private final RunConfigurationBase myConfiguration;
    private CoverageRunner myCoverageRunner;

    protected CoverageEnabledConfiguration(RunConfigurationBase configuration) {
        myConfiguration = configuration;
    }

    public RunConfigurationBase getConfiguration() {
        return myConfiguration;
    }

    public CoverageRunner getCoverageRunner() {
        return myCoverageRunner;
    }

    public void setCoverageRunner(CoverageRunner coverageRunner) {
        myCoverageRunner = coverageRunner;
    }

    /** The settings kept with the configuration, made by the first engine that covers it; null if none does. */
    public static CoverageEnabledConfiguration getOrCreate(RunConfigurationBase configuration) {
        synchronized (ourConfigurations) {
            CoverageEnabledConfiguration result = ourConfigurations.get(configuration);
            if (result != null) return result;
            for (CoverageEngine engine : CoverageEngine.getEngines()) {
                if (engine.isApplicableTo(configuration)) {
                    result = engine.createCoverageEnabledConfiguration(configuration);
                    ourConfigurations.put(configuration, result);
                    return result;
                }
            }
            return null;
        }
    }

    protected String coverageFileNameSeparator() {
        return "$";
    }

    /** Where the run's coverage data goes: the system folder's coverage folder, named after the project and the configuration. */
    public String getCoverageFilePath() {
        String name = myConfiguration.getProject().getName() + coverageFileNameSeparator() + myConfiguration.getName().replaceAll("[^\\w.-]", "_");
        String extension = myCoverageRunner != null ? "." + myCoverageRunner.getDataFileExtension() : "";
        return new File(new File(PathManager.getSystemPath(), "coverage"), name + extension).getPath();
    }

    public void readExternal(Element element) throws InvalidDataException {
    }

    public void writeExternal(Element element) throws WriteExternalException {
    }
}
