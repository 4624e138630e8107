// Stand-in of the host platform: removes a construct around code (an if, a block) and keeps the code.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

public abstract class AbstractUnwrapper<C extends AbstractUnwrapper.AbstractContext> {
    private final String myDescription;

    public AbstractUnwrapper(String description) {
        myDescription = description;
    }

    public abstract boolean isApplicableTo(PsiElement element);

    public String getDescription(PsiElement element) {
        return myDescription;
    }

    public void unwrap(Editor editor, PsiElement element) throws IncorrectOperationException {
        doUnwrap(element, createContext());
    }

    protected abstract void doUnwrap(PsiElement element, C context) throws IncorrectOperationException;

    protected abstract C createContext();

    /** The changes of one unwrapping. */
    public abstract static class AbstractContext {
        public void delete(PsiElement element) throws IncorrectOperationException {
            element.delete();
        }
    }
}
