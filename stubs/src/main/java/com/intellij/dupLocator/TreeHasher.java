// Stand-in of the host platform: hashes a syntax tree, node by node, as a language's node hasher describes it.
package com.intellij.dupLocator;

import com.intellij.psi.PsiElement;

public abstract class TreeHasher {
    public abstract void hash(PsiElement root, NodeSpecificHasher hasher);
}
