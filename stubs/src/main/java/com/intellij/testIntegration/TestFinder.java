// Stand-in of the host platform: finds the tests of a class and the classes a test tests (navigate to test).
package com.intellij.testIntegration;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface TestFinder {
    /** The class, module or file the navigation starts from; null when there is none. */
    PsiElement findSourceElement(PsiElement from);

    Collection<PsiElement> findTestsForClass(PsiElement element);

    Collection<PsiElement> findClassesForTest(PsiElement element);

    boolean isTest(PsiElement element);
}
