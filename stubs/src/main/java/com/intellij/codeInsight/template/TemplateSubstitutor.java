// Stand-in of the host platform: gives a live template another text where it is expanded, or null to keep it.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.psi.PsiFile;

public interface TemplateSubstitutor {
    TemplateImpl substituteTemplate(PsiFile file, int caretOffset, TemplateImpl template);
}
