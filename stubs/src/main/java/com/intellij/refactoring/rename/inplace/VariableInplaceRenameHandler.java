// Stand-in of the host platform: the rename action's handler that renames local variables in place in the editor.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;

public class VariableInplaceRenameHandler {
    protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
        return element instanceof PsiNamedElement;
    }

    protected VariableInplaceRenamer createRenamer(PsiElement elementToRename, Editor editor) {
        return new VariableInplaceRenamer((PsiNamedElement) elementToRename, editor);
    }

    /** Whether the element at the caret is one this handler renames. */
    public boolean isAvailableOnDataContext(Editor editor, PsiFile file) {
        final PsiElement element = findTarget(editor, file);
        return element != null && isAvailable(element, editor, file);
    }

    public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
        final PsiElement element = findTarget(editor, file);
        if (element != null && isAvailable(element, editor, file)) {
            final VariableInplaceRenamer renamer = createRenamer(element, editor);
            if (renamer != null) renamer.performInplaceRename();
        }
    }

    public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
    }

    /** The element named at the caret: what its reference resolves to, else the element itself. */
    private static PsiElement findTarget(Editor editor, PsiFile file) {
        final PsiElement leaf = file.findElementAt(editor.getCaretModel().getOffset());
        final PsiElement element = leaf == null ? null : leaf.getParent();
        if (element == null) return null;
        final PsiReference reference = element.getReference();
        final PsiElement resolved = reference == null ? null : reference.resolve();
        return resolved != null ? resolved : element;
    }
}
