// Stand-in of the host platform: a piece of a template file written in the template's other language,
// standing as one element in the tree of this language.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement {
}
