// Stand-in of the host platform: runs work once a project is opened. Work handed in before the project is
// open waits until the launcher opens it; after that, it runs at once.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class StartupManager {
    private static final Map<Project, StartupManager> ourManagers = new WeakHashMap<>();
    private final Project myProject;
    private final List<Runnable> myPending = new ArrayList<>();

    private StartupManager(Project project) {
        myProject = project;
    }

    public static StartupManager getInstance(Project project) {
        synchronized (ourManagers) {
            return ourManagers.computeIfAbsent(project, StartupManager::new);
        }
    }

    public void runWhenProjectIsInitialized(Runnable runnable) {
        synchronized (myPending) {
            if (!myProject.isInitialized()) {
                myPending.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    /** Runs the work that waited for the project; the launcher calls it when it has opened the project. */
    public void projectOpened() {
        List<Runnable> pending;
        synchronized (myPending) {
            pending = new ArrayList<>(myPending);
            myPending.clear();
        }
        for (Runnable runnable : pending) runnable.run();
    }
}
