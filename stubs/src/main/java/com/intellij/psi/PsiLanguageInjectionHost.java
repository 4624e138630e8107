// Stand-in of the host platform: an element whose text may hold code of another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
    boolean isValidHost();

    PsiLanguageInjectionHost updateText(String text);

    LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();
}
