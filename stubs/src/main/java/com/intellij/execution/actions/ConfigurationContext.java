// Stand-in of the host platform: where a "run this" was asked for: the element's location, its module and the
// project's run configurations.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.RunManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ConfigurationContext {
    private final Location<PsiElement> myLocation;

    public ConfigurationContext(PsiElement element) {
        myLocation = PsiLocation.fromPsiElement(element);
    }

    public Location getLocation() {
        return myLocation;
    }

    public PsiElement getPsiLocation() {
        return myLocation != null ? myLocation.getPsiElement() : null;
    }

    public Module getModule() {
        return myLocation != null ? myLocation.getModule() : null;
    }

    public Project getProject() {
        return myLocation != null ? myLocation.getProject() : null;
    }

    public RunManager getRunManager() {
        return RunManager.getInstance(getProject());
    }
}
