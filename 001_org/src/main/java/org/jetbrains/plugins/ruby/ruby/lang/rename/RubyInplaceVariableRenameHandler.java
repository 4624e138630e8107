/*
 * Enables in-place renaming for Ruby identifiers whose use scope is local, and hands them to
 * RubyInplaceRenamer, which adds the conflicting-assignment check.
 */
package org.jetbrains.plugins.ruby.ruby.lang.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenameHandler;
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyInplaceVariableRenameHandler extends VariableInplaceRenameHandler {
    @Override
    protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
        // Elements with a wider use scope get no in-place rename from this handler.
        return element instanceof RIdentifier && element.getUseScope() instanceof LocalSearchScope;
    }

    @Nullable
    @Override
    protected VariableInplaceRenamer createRenamer(@NotNull PsiElement elementToRename, Editor editor) {
        // The cast expects the element to be a PsiNamedElement.
        return new RubyInplaceRenamer((PsiNamedElement) elementToRename, editor);
    }
}
