// Stand-in of the host platform: a composite node that is its own PSI element, of a lazily parseable
// element type. Here its children are made by the parser together with the rest of the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import javax.swing.Icon;

public class LazyParseablePsiElement extends CompositeElement implements PsiElement {
    public LazyParseablePsiElement(IElementType type, CharSequence buffer) {
        super(type);
    }

    @Override
    public LazyParseablePsiElement getPsi() {
        return this;
    }

    @Override
    CompositeElement createCopy() {
        final ASTNode copy = ((ILazyParseableElementType) getElementType()).createNode(null);
        return copy instanceof CompositeElement ? (CompositeElement) copy : new CompositeElement(getElementType());
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    public Icon getIcon(int flags) {
        return null;
    }
}
