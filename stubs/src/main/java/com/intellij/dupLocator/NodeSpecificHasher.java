// Stand-in of the host platform: what a language tells the duplicates finder of its syntax trees: each node's hash,
// cost and children, when two nodes are alike, and the walk over a file.
package com.intellij.dupLocator;

import com.intellij.psi.PsiElement;

import java.util.List;

public abstract class NodeSpecificHasher {
    public abstract int getNodeHash(PsiElement node);

    public abstract int getNodeCost(PsiElement node);

    public abstract List<PsiElement> getNodeChildren(PsiElement node);

    public abstract boolean areNodesEqual(PsiElement node1, PsiElement node2);

    public abstract boolean checkDeep(PsiElement node1, PsiElement node2);

    public abstract void visitNode(PsiElement node);

    public abstract void hashingFinished();
}
