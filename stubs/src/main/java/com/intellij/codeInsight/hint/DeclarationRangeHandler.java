// Stand-in of the host platform: tells which part of a declaration (say a class header) is shown as its context.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface DeclarationRangeHandler<T extends PsiElement> {
    TextRange getDeclarationRange(T container);
}
