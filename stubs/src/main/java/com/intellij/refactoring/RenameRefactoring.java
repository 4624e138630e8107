// Stand-in of the host platform: renames an element and the references to it in its file.
package com.intellij.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

public class RenameRefactoring {
    private final PsiElement myElement;
    private final String myNewName;

    public RenameRefactoring(PsiElement element, String newName) {
        myElement = element;
        myNewName = newName;
    }

    public void run() {
        final List<PsiReference> references = new ArrayList<>();
        final PsiFile file = myElement.getContainingFile();
        if (file != null) collect(file, references);
        for (PsiReference reference : references) {
            reference.handleElementRename(myNewName);
        }
        if (myElement instanceof PsiNamedElement) {
            ((PsiNamedElement) myElement).setName(myNewName);
        }
    }

    private void collect(PsiElement element, List<PsiReference> references) {
        if (element != myElement) {
            for (PsiReference reference : element.getReferences()) {
                if (reference.isReferenceTo(myElement)) references.add(reference);
            }
        }
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            collect(child, references);
        }
    }
}
