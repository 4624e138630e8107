// Stand-in of the host platform: a place in the project something is run from: an element, its project and
// module.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class Location<E extends PsiElement> {
    public abstract E getPsiElement();

    public abstract Project getProject();

    public abstract Module getModule();

    /** The file of the element, or null where it has none. */
    public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
        E element = getPsiElement();
        com.intellij.psi.PsiFile file = element == null ? null : element.getContainingFile();
        return file == null ? null : file.getVirtualFile();
    }
}
