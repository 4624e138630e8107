// Stand-in of the host platform: the runs a project's Run tool window shows, most recent last.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RunContentManager {
    private static final Map<Project, RunContentManager> ourManagers = new WeakHashMap<>();
    private final List<RunContentDescriptor> myDescriptors = new ArrayList<>();

    public static synchronized RunContentManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, p -> new RunContentManager());
    }

    public synchronized void showRunContent(Executor executor, RunContentDescriptor descriptor) {
        myDescriptors.add(descriptor);
    }

    public synchronized List<RunContentDescriptor> getAllDescriptors() {
        return new ArrayList<>(myDescriptors);
    }

    /** Closes the run's tab; false when it was not shown. */
    public synchronized boolean removeRunContent(Executor executor, RunContentDescriptor descriptor) {
        return myDescriptors.remove(descriptor);
    }
}
