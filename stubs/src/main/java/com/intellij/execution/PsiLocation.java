// Stand-in of the host platform: the location of an element: its project, and the module holding its file.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/**
 * Keeps the project and element as given; getModule looks the module up again on each call, and
 * both factories give null for a null element.
 */
public class PsiLocation<E extends PsiElement> extends Location<E> {
    private final Project myProject;
    private final E myElement;

    public PsiLocation(Project project, E element) {
        myProject = project;
        myElement = element;
    }

    public static <T extends PsiElement> PsiLocation<T> fromPsiElement(T element) {
        return element == null ? null : new PsiLocation<>(element.getProject(), element);
    }

    @Override
    public E getPsiElement() {
        return myElement;
    }

    @Override
    public Project getProject() {
        return myProject;
    }

    @Override
    public Module getModule() {
        return ModuleUtilCore.findModuleForPsiElement(myElement);
    }

    public static <T extends PsiElement> PsiLocation<T> fromPsiElement(Project project, T element) {
        return element == null ? null : new PsiLocation<>(project, element);
    }
}
