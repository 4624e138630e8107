// Stand-in of the host platform: takes the hashed fragments of code the duplicates finder compares.
package com.intellij.dupLocator.treeHash;

import com.intellij.psi.PsiElement;

public interface FragmentsCollector {
    void add(int hash, int cost, PsiElement fragment);
}
