// Stand-in of the host platform: renames a local variable in the editor: a template over its declaration and
// the references to it in its scope takes the new name typed into the one at the caret.
package com.intellij.refactoring.rename.inplace;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;

import java.util.ArrayList;
import java.util.List;

public class VariableInplaceRenamer {
    protected final Project myProject;
    protected final Editor myEditor;
    protected final PsiNamedElement myElementToRename;
    protected final PsiElement myScope;
    protected String myInsertedName;
    private int myPrimary;

    public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor) {
        myElementToRename = elementToRename;
        myEditor = editor;
        myProject = elementToRename.getProject();
        final SearchScope scope = elementToRename.getUseScope();
        myScope = scope instanceof LocalSearchScope && ((LocalSearchScope) scope).getScope().length > 0
                  ? ((LocalSearchScope) scope).getScope()[0] : elementToRename.getContainingFile();
    }

    /** Starts the template over the element's name and its references; false when there is nothing to rename. */
    public boolean performInplaceRename() {
        final List<TextRange> ranges = new ArrayList<>();
        ranges.add(myElementToRename.getTextRange());
        collect(myScope, ranges);
        ranges.sort((a, b) -> a.getStartOffset() - b.getStartOffset());
        final int caret = myEditor.getCaretModel().getOffset();
        int primary = 0;
        for (int i = 0; i < ranges.size(); i++) {
            if (ranges.get(i).getStartOffset() <= caret && caret <= ranges.get(i).getEndOffset()) primary = i;
        }
        myPrimary = primary;
        new TemplateManagerImpl(myProject).startTemplate(myEditor, ranges, primary, this::finish);
        return true;
    }

    private void collect(PsiElement element, List<TextRange> ranges) {
        if (element != myElementToRename && !(element instanceof PsiFile)) {
            for (PsiReference reference : element.getReferences()) {
                if (reference.isReferenceTo(myElementToRename)) {
                    ranges.add(reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset()));
                }
            }
        }
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            collect(child, ranges);
        }
    }

    /** Called when the template ends; the name typed is kept in myInsertedName. */
    public void finish(boolean success) {
        final com.intellij.codeInsight.template.impl.TemplateState state = TemplateManagerImpl.getTemplateState(myEditor);
        if (success && state != null) {
            // the segments are in the order of their offsets, as they were given
            final TextRange range = state.getSegmentRange(myPrimary);
            myInsertedName = myEditor.getDocument().getText().substring(range.getStartOffset(), range.getEndOffset());
        }
    }
}
