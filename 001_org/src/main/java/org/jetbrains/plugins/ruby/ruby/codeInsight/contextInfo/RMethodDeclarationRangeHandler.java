/*
 * Computes a method's header range, from the start of the method to the end of its argument list.
 * When there is no argument list, the range ends after the method name; when the name is missing
 * too, it is the whole method.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.contextInfo;

import com.intellij.codeInsight.hint.DeclarationRangeHandler;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class RMethodDeclarationRangeHandler implements DeclarationRangeHandler {

    @Override
    @NotNull
    public TextRange getDeclarationRange(@NotNull final PsiElement container) {
        // A container that is not an RMethod throws ClassCastException here.
        return getDeclarationRange((RMethod)container);
    }

    @NotNull
    public TextRange getDeclarationRange(@NotNull final RMethod container) {
        final RArgumentList list = container.getArgumentList(); 
        // For "def foo(a, b)", the range ends after the closing parenthesis and leaves out the
        // body.
        if(list != null)
            return new TextRange(container.getTextRange().getStartOffset(), list.getTextRange().getEndOffset());
        final RName name;
        if((name = container.getMethodName()) != null)
            return new TextRange(container.getTextRange().getStartOffset(), name.getTextRange().getEndOffset());
        return container.getTextRange();
    }
}
