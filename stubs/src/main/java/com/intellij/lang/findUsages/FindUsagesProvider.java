// Stand-in of the host platform: tells find usages which elements of a language it can search for and how to name them.
package com.intellij.lang.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.psi.PsiElement;

public interface FindUsagesProvider {
    WordsScanner getWordsScanner();

    boolean canFindUsagesFor(PsiElement psiElement);

    String getHelpId(PsiElement psiElement);

    String getType(PsiElement element);

    String getDescriptiveName(PsiElement element);

    String getNodeText(PsiElement element, boolean useFullName);
}
