// Stand-in of the host platform: the files of a project in which problems (errors) were found.
package com.intellij.problems;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WolfTheProblemSolver {
    private static final Map<Project, WolfTheProblemSolver> ourInstances = new WeakHashMap<>();
    private final Set<VirtualFile> myProblemFiles = new LinkedHashSet<>();

    public static synchronized WolfTheProblemSolver getInstance(Project project) {
        return ourInstances.computeIfAbsent(project, p -> new WolfTheProblemSolver());
    }

    public synchronized void weHaveGotProblems(VirtualFile file) {
        // Only records the file, while the platform also tells its problem listeners, which this
        // stub never does.
        myProblemFiles.add(file);
    }

    public synchronized void clearProblems(VirtualFile file) {
        myProblemFiles.remove(file);
    }

    public synchronized boolean hasProblemFilesBeneath(Condition<VirtualFile> condition) {
        for (VirtualFile file : myProblemFiles) {
            if (file.isValid() && condition.value(file)) return true;
        }
        return false;
    }
}
