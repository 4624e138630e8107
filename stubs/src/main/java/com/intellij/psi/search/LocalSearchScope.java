// Stand-in of the host platform: a search scope made of elements (a method's body, a block...).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class LocalSearchScope extends SearchScope {
    private final PsiElement[] myScope;

    public LocalSearchScope(PsiElement... scope) {
        myScope = scope;
    }

    public PsiElement[] getScope() {
        return myScope;
    }

    /** Whether one of the elements is in the file. */
    @Override
    public boolean contains(VirtualFile file) {
        for (PsiElement element : myScope) {
            final PsiFile psiFile = element.getContainingFile();
            if (psiFile != null && file != null && file.equals(psiFile.getVirtualFile())) return true;
        }
        return false;
    }

    /** Whether a search in the scope leaves out the languages injected into its elements; a plain scope does not. */
    public boolean isIgnoreInjectedPsi() {
        return false;
    }
}
