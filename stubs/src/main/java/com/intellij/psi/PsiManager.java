// Stand-in of the host platform: the PSI of a project; one per project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiManager {
    private static final Map<Project, PsiManager> ourManagers = new WeakHashMap<>();

    private final Project myProject;

    protected PsiManager(Project project) {
        myProject = project;
    }

    public static synchronized PsiManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, PsiManager::new);
    }

    public Project getProject() {
        return myProject;
    }

    public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
        return element1 == element2 || (element1 != null && element1.isEquivalentTo(element2));
    }
}
