// Stand-in of the host platform: told of each place a searched word occurs in a file's tree.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

public interface TextOccurenceProcessor {
    /**
     * @param element         the deepest element holding the occurrence
     * @param offsetInElement where the word starts in the element
     * @return false to stop the search
     */
    boolean execute(PsiElement element, int offsetInElement);
}
