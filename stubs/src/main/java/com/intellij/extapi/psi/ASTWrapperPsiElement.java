// Stand-in of the host platform: the plain PSI element of a composite node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;

public class ASTWrapperPsiElement extends ASTDelegatePsiElement {
    private final ASTNode myNode;

    public ASTWrapperPsiElement(ASTNode node) {
        myNode = node;
    }

    @Override
    public ASTNode getNode() {
        return myNode;
    }
}
