// Stand-in of the host platform: the project's settings of hierarchy views.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class HierarchyBrowserManager {
    public static class State {
        public boolean IS_AUTOSCROLL_TO_SOURCE;
        public boolean SORT_ALPHABETICALLY;
        public boolean HIDE_CLASSES_WHERE_METHOD_NOT_IMPLEMENTED;
    }

    private static final Map<Project, HierarchyBrowserManager> ourManagers = new WeakHashMap<>();
    /**
     * Held in memory only; the platform saves this state with the project.
     */
    private final State myState = new State();

    public static HierarchyBrowserManager getInstance(Project project) {
        synchronized (ourManagers) {
            return ourManagers.computeIfAbsent(project, p -> new HierarchyBrowserManager());
        }
    }

    public State getState() {
        return myState;
    }
}
