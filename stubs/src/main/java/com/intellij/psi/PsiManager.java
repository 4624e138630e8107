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

    private final java.util.List<PsiTreeChangeListener> myListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static synchronized PsiManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, com.intellij.psi.impl.PsiManagerImpl::new);
    }

    public Project getProject() {
        return myProject;
    }

    public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
        myListeners.add(listener);
    }

    /** The listener hears changes until the parent is disposed. */
    public void addPsiTreeChangeListener(PsiTreeChangeListener listener, com.intellij.openapi.Disposable parentDisposable) {
        myListeners.add(listener);
        com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
    }

    public void removePsiTreeChangeListener(PsiTreeChangeListener listener) {
        myListeners.remove(listener);
    }

    /** Tells the listeners that a child was added, removed or replaced; called by the tree. */
    public void fireChildChanged(PsiElement parent, PsiElement oldChild, PsiElement newChild) {
        if (myListeners.isEmpty()) return;
        final com.intellij.psi.impl.PsiTreeChangeEventImpl event = new com.intellij.psi.impl.PsiTreeChangeEventImpl();
        event.setParent(parent);
        event.setFile(parent == null ? null : parent.getContainingFile());
        event.setOldChild(oldChild);
        event.setNewChild(newChild);
        event.setChild(newChild != null ? newChild : oldChild);
        for (PsiTreeChangeListener listener : myListeners) {
            if (oldChild == null) listener.childAdded(event);
            else if (newChild == null) listener.childRemoved(event);
            else listener.childReplaced(event);
            listener.childrenChanged(event);
        }
    }

    public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
        return element1 == element2 || (element1 != null && element1.isEquivalentTo(element2));
    }
}
