// Stand-in of the host platform: knows the completion list open in a project's editors, if any.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class LookupManager {
    private static final Map<Project, LookupManager> ourManagers = new WeakHashMap<>();
    private Lookup myActiveLookup;

    public static synchronized LookupManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, p -> new LookupManager());
    }

    public Lookup getActiveLookup() {
        return myActiveLookup;
    }

    public void setActiveLookup(Lookup lookup) {
        myActiveLookup = lookup;
    }
}
