/*
 * Computes a module's header range, from the start of the module to the end of its name, or the
 * whole module when the name is missing.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.contextInfo;

import com.intellij.codeInsight.hint.DeclarationRangeHandler;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;

public class RModuleDeclarationRangeHandler implements DeclarationRangeHandler {

    @Override
    @NotNull
    public TextRange getDeclarationRange(@NotNull final PsiElement container) {
        // A container that is not an RModule throws ClassCastException here.
        return getDeclarationRange((RModule)container);
    }

    @NotNull
    public TextRange getDeclarationRange(@NotNull final RModule container) {
        final RName moduleName = container.getModuleName(); 
        // For "module Foo" followed by a body, the range covers only "module Foo".
        if(moduleName != null)
            return new TextRange(container.getTextRange().getStartOffset(), moduleName.getTextRange().getEndOffset());
        return container.getTextRange();
    }
}
