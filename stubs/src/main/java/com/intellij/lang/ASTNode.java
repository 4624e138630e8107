// Stand-in of the host platform: a node of a syntax tree (a token leaf or a composite).
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode {
    ASTNode[] EMPTY_ARRAY = new ASTNode[0];

    IElementType getElementType();

    String getText();

    CharSequence getChars();

    int getStartOffset();

    int getTextLength();

    TextRange getTextRange();

    ASTNode getTreeParent();

    ASTNode getFirstChildNode();

    ASTNode getLastChildNode();

    ASTNode getTreeNext();

    ASTNode getTreePrev();

    ASTNode[] getChildren(TokenSet filter);

    ASTNode findChildByType(IElementType type);

    ASTNode findChildByType(TokenSet types);

    ASTNode findLeafElementAt(int offset);

    void addChild(ASTNode child);

    void addChild(ASTNode child, ASTNode anchorBefore);

    void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore);

    void removeChild(ASTNode child);

    void replaceChild(ASTNode oldChild, ASTNode newChild);

    PsiElement getPsi();

    <T extends PsiElement> T getPsi(Class<T> clazz);

    /** Removes the children from the first up to, not including, firstNodeToKeep (to the last child if it is null). */
    default void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
        ASTNode child = firstNodeToRemove;
        while (child != null && child != firstNodeToKeep) {
            final ASTNode next = child.getTreeNext();
            removeChild(child);
            child = next;
        }
    }

    /** Whether the node's text holds the character. */
    default boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }
}
