// Stand-in of the host platform: an element made either from its tree node or from its stub; an element
// made from a stub finds its node in its file's tree when first asked, and then has no stub any more.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubTreeBuilder;

public class StubBasedPsiElementBase<T extends StubElement> extends ASTDelegatePsiElement {
    private volatile T myStub;
    private volatile ASTNode myNode;
    private final IStubElementType myElementType;

    public StubBasedPsiElementBase(T stub, IStubElementType nodeType) {
        myStub = stub;
        myElementType = nodeType;
    }

    public StubBasedPsiElementBase(ASTNode node) {
        myNode = node;
        myElementType = null;
    }

    @Override
    public ASTNode getNode() {
        if (myNode == null) {
            final ASTNode node = StubTreeBuilder.findNode(myStub);
            if (node == null) throw new IllegalStateException("No tree node for stub " + myStub);
            myNode = node;
            myStub = null;
        }
        return myNode;
    }

    public T getStub() {
        return myStub;
    }

    public IStubElementType getElementType() {
        if (myElementType != null) return myElementType;
        final com.intellij.psi.tree.IElementType type = getNode().getElementType();
        return type instanceof IStubElementType ? (IStubElementType) type : null;
    }
}
