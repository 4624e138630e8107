// Stand-in of the host platform: builds the formatting model of a language's files (extension lang.formatter).
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public interface FormattingModelBuilder {
    FormattingModel createModel(PsiElement element, CodeStyleSettings settings);
}
