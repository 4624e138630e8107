// Stand-in of the host platform: a project's run configurations: it makes them from their factories and
// keeps those added.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RunManager {
    private static final Map<Project, RunManager> ourInstances = new WeakHashMap<>();

    private final Project myProject;
    /**
     * Configurations live only in this list for the session and are never saved; adding the same
     * settings twice keeps both, while the platform keeps configurations with the project and one
     * entry per configuration.
     */
    private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();

    private RunManager(Project project) {
        myProject = project;
    }

    public static synchronized RunManager getInstance(Project project) {
        return ourInstances.computeIfAbsent(project, RunManager::new);
    }

    /** A new configuration of the factory, copied from its template, under the name. */
    public RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory) {
        RunConfiguration configuration = factory.createConfiguration(name, factory.createTemplateConfiguration(myProject));
        return new Settings(configuration, factory);
    }

    public void addConfiguration(RunnerAndConfigurationSettings settings) {
        mySettings.add(settings);
    }

    public List<RunnerAndConfigurationSettings> getAllSettings() {
        return new ArrayList<>(mySettings);
    }

    private static class Settings implements RunnerAndConfigurationSettings {
        private final RunConfiguration myConfiguration;
        private final ConfigurationFactory myFactory;
        private boolean myTemporary;

        Settings(RunConfiguration configuration, ConfigurationFactory factory) {
            myConfiguration = configuration;
            myFactory = factory;
        }

        @Override
        public RunConfiguration getConfiguration() {
            return myConfiguration;
        }

        @Override
        public ConfigurationFactory getFactory() {
            return myFactory;
        }

        @Override
        public String getName() {
            return myConfiguration.getName();
        }

        @Override
        public void setName(String name) {
            myConfiguration.setName(name);
        }

        @Override
        public boolean isTemporary() {
            return myTemporary;
        }

        @Override
        public void setTemporary(boolean temporary) {
            myTemporary = temporary;
        }
    }

    /** The configurations kept of the type, in the order they were added. */
    public List<RunConfiguration> getConfigurationsList(com.intellij.execution.configurations.ConfigurationType type) {
        final List<RunConfiguration> result = new ArrayList<>();
        for (RunnerAndConfigurationSettings settings : mySettings) {
            if (settings.getConfiguration().getType() == type) result.add(settings.getConfiguration());
        }
        return result;
    }
}
