// Stand-in of the host platform: makes a file's stub tree from its syntax tree (each node whose element
// type is a stub element type and wants a stub gets one, under the nearest stub above it), and finds the
// node of a stub again in the tree of its file.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class StubTreeBuilder {
    private StubTreeBuilder() {
    }

    public static PsiFileStubImpl<PsiFile> buildStubTree(PsiFile file) {
        final PsiFileStubImpl<PsiFile> root = new PsiFileStubImpl<>(file);
        build(file.getNode(), root);
        return root;
    }

    @SuppressWarnings("unchecked")
    private static void build(ASTNode node, StubElement parentStub) {
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            StubElement stub = parentStub;
            final IElementType type = child.getElementType();
            if (type instanceof IStubElementType && ((IStubElementType) type).shouldCreateStub(child)) {
                final PsiElement psi = child.getPsi();
                stub = ((IStubElementType) type).createStub(psi, parentStub);
                if (stub instanceof StubBase) ((StubBase) stub).setPsi(psi);
            }
            build(child, stub);
        }
    }

    /** The node of a stub in its file's tree: the one at the same place among the nodes that get stubs. */
    public static ASTNode findNode(StubElement stub) {
        StubElement root = stub;
        while (root.getParentStub() != null) root = root.getParentStub();
        if (!(root instanceof PsiFileStubImpl)) return null;
        final List<StubElement> stubs = new ArrayList<>();
        collectStubs(root, stubs);
        final List<ASTNode> nodes = new ArrayList<>();
        collectNodes(((PsiFile) root.getPsi()).getNode(), nodes);
        final int index = stubs.indexOf(stub);
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    private static void collectStubs(StubElement stub, List<StubElement> result) {
        for (Object child : stub.getChildrenStubs()) {
            result.add((StubElement) child);
            collectStubs((StubElement) child, result);
        }
    }

    private static void collectNodes(ASTNode node, List<ASTNode> result) {
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            final IElementType type = child.getElementType();
            if (type instanceof IStubElementType && ((IStubElementType) type).shouldCreateStub(child)) {
                result.add(child);
            }
            collectNodes(child, result);
        }
    }
}
