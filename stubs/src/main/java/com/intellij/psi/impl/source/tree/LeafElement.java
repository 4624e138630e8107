// Stand-in of the host platform: a token of a syntax tree, holding its own text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public class LeafElement extends TreeElement {
    private final CharSequence myText;

    public LeafElement(IElementType type, CharSequence text) {
        super(type);
        myText = text;
    }

    @Override
    public String getText() {
        return myText.toString();
    }

    @Override
    public CharSequence getChars() {
        return myText;
    }

    @Override
    public int getTextLength() {
        return myText.length();
    }

    @Override
    TreeElement copyNode() {
        return createLeaf(getElementType(), myText);
    }

    /** A leaf of the same kind with another text. */
    LeafElement createLeaf(IElementType type, CharSequence text) {
        return new LeafElement(type, text);
    }

    /**
     * Puts a leaf with the new text in this one's place.
     */
    public LeafElement replaceWithText(String text) {
        final LeafElement leaf = createLeaf(getElementType(), text);
        getTreeParent().replaceChild(this, leaf);
        return leaf;
    }

    @Override
    public ASTNode findLeafElementAt(int offset) {
        return 0 <= offset && offset < getTextLength() ? this : null;
    }

    @Override
    public String toString() {
        return "LeafElement(" + getElementType() + ")('" + myText + "')";
    }
}
