/*
 * Computes the header range of a Ruby class for context info. The range runs from the start of the
 * class to the end of its superclass clause, or to the end of its name when there is no
 * superclass. The whole class range is the fallback. An RObjectClass always uses its full text
 * range.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.contextInfo;

import com.intellij.codeInsight.hint.DeclarationRangeHandler;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;

public class RClassDeclarationRangeHandler implements DeclarationRangeHandler {

    @Override
    @NotNull
    public TextRange getDeclarationRange(@NotNull final PsiElement container) {
        // A container that is not an RClass throws ClassCastException here.
        return getDeclarationRange((RClass)container);
    }

    @NotNull
    public TextRange getDeclarationRange(@NotNull final RClass container) {
        if(container instanceof RObjectClass)
            return container.getTextRange();
        final RSuperClass superClass; 
        // The superclass is checked first, so for "class Foo < Bar" the range ends after Bar, not
        // after Foo, and the class body is excluded.
        if((superClass = container.getPsiSuperClass()) != null)
            return new TextRange(container.getTextRange().getStartOffset(), superClass.getTextRange().getEndOffset());
        final RName className;
        if((className = container.getClassName()) != null)
            return new TextRange(container.getTextRange().getStartOffset(), className.getTextRange().getEndOffset());
        return container.getTextRange();
    }
}
