/*
 * Offers completion for a parameter name in a YARD comment whose documented method is a directive,
 * using the names of the directive's arguments, but never resolves the name to an element.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public class YARDDocumentationParameterReference extends PsiReferenceBase<PsiElement> {
    private final List<ArgumentInfo> arguments;

    public YARDDocumentationParameterReference(PsiElement psiElement, TextRange range, List<ArgumentInfo> arguments) {
        // The third argument marks the reference as soft, so the IDE does not flag it as an error
        // when it stays unresolved.
        super(psiElement, range, true);
        this.arguments = arguments;
    }

    @Nullable
    public PsiElement resolve() {
        // This always returns null, so the name never navigates anywhere; only getVariants gives
        // this reference any effect.
        return null;
    }

    @NotNull
    public Object[] getVariants() {
        final List<String> argumentNames = new ArrayList<String>();

        for (ArgumentInfo arg : arguments) {
            argumentNames.add(arg.getName());
        }

        return ArrayUtil.toStringArray(argumentNames);
    }

}
