// Stand-in of the host platform: the project's run manager as the IDE sees it: the configurations the
// RunManager keeps, the selected one, temporary ones, and the steps that run before each configuration.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RunManagerEx {
    private static final Map<Project, RunManagerEx> ourInstances = new WeakHashMap<>();

    private final RunManager myRunManager;
    private final Map<RunConfiguration, List<BeforeRunTask>> myBeforeRunTasks = new IdentityHashMap<>();
    private RunnerAndConfigurationSettings mySelected;

    private RunManagerEx(Project project) {
        myRunManager = RunManager.getInstance(project);
    }

    public static synchronized RunManagerEx getInstanceEx(Project project) {
        return ourInstances.computeIfAbsent(project, RunManagerEx::new);
    }

    public RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory) {
        return myRunManager.createRunConfiguration(name, factory);
    }

    /** Keeps the configuration (shared or not makes no difference here). */
    public void addConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
        if (!myRunManager.getAllSettings().contains(settings)) myRunManager.addConfiguration(settings);
    }

    /** Keeps the configuration as a temporary one and selects it. */
    public void setTemporaryConfiguration(RunnerAndConfigurationSettings settings) {
        if (settings == null) return;
        settings.setTemporary(true);
        addConfiguration(settings, false);
        setSelectedConfiguration(settings);
    }

    public RunnerAndConfigurationSettings getSelectedConfiguration() {
        return mySelected;
    }

    public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) {
        mySelected = settings;
    }

    /** The kept configurations of the type. */
    public List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
        List<RunnerAndConfigurationSettings> result = new ArrayList<>();
        for (RunnerAndConfigurationSettings settings : myRunManager.getAllSettings()) {
            if (settings.getFactory() != null && settings.getFactory().getType() == type) result.add(settings);
        }
        return result;
    }

    /** The steps that run before the configuration, in their order. */
    public synchronized List<BeforeRunTask> getBeforeRunTasks(RunConfiguration configuration) {
        List<BeforeRunTask> tasks = myBeforeRunTasks.get(configuration);
        return tasks != null ? new ArrayList<>(tasks) : new ArrayList<>();
    }

    public synchronized void setBeforeRunTasks(RunConfiguration configuration, List<BeforeRunTask> tasks) {
        myBeforeRunTasks.put(configuration, new ArrayList<>(tasks));
    }
}
