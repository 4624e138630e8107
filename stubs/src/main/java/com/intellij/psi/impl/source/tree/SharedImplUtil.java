// Stand-in of the host platform: PSI navigation and changes done on the syntax-tree nodes below.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

public class SharedImplUtil {
    private SharedImplUtil() {
    }

    private static final com.intellij.util.CharTable IDENTITY_TABLE = text -> text;

    /** Token texts are not shared in this host: the table gives each text back as it is. */
    public static com.intellij.util.CharTable findCharTableByTree(ASTNode tree) {
        return IDENTITY_TABLE;
    }

    /**
     * Puts the nodes first..last (taken from where they are) before or after the anchor, or at the end
     * without anchor; gives back the first.
     */
    public static ASTNode addInternal(ASTNode parent, ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
        ASTNode anchorBefore = anchor == null ? null : Boolean.FALSE.equals(before) ? anchor.getTreeNext() : anchor;
        ASTNode child = first;
        while (child != null) {
            final ASTNode next = child == last ? null : child.getTreeNext();
            parent.addChild(child, anchorBefore);
            child = next;
        }
        return first;
    }

    public static PsiElement psi(ASTNode node) {
        return node == null ? null : node.getPsi();
    }

    public static PsiElement getParent(ASTNode node) {
        return psi(node.getTreeParent());
    }

    /** The composite children: tokens are left out, as they are in the host. */
    public static PsiElement[] getChildren(ASTNode node) {
        final List<PsiElement> result = new ArrayList<>();
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child instanceof CompositeElement && child.getPsi() != null) result.add(child.getPsi());
        }
        return result.toArray(PsiElement.EMPTY_ARRAY);
    }

    public static PsiFile getContainingFile(ASTNode node) {
        ASTNode root = node;
        while (root.getTreeParent() != null) root = root.getTreeParent();
        final PsiElement psi = root.getPsi();
        return psi instanceof PsiFile ? (PsiFile) psi : null;
    }

    public static void acceptChildren(ASTNode node, PsiElementVisitor visitor) {
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
            final PsiElement psi = child.getPsi();
            if (psi != null) psi.accept(visitor);
        }
    }

    /**
     * Inserts a copy of the element before the anchor (at the end for null); returns the copy. Where the file's
     * language asks for a space or a line break between the copy and a neighbouring token, one is put in, a node of
     * its own between the two sides in the parent they share; a line break after the copy keeps the indent of the
     * line the copy starts on (the anchor's, for an anchor that began a line).
     */
    public static PsiElement addBefore(ASTNode parent, PsiElement element, ASTNode anchorBefore) {
        final TreeElement copy = ((TreeElement) element.getNode()).copyElement();
        parent.addChild(copy, anchorBefore);
        spaceBetween(leaf(copy, false, true), leaf(copy, true, false), "");
        spaceBetween(leaf(copy, false, false), leaf(copy, true, true), indent(copy));
        return copy.getPsi();
    }

    /** The node's first or last leaf (outside false), or the leaf just before or after it (outside true). */
    private static ASTNode leaf(ASTNode node, boolean first, boolean outside) {
        ASTNode current = node;
        while (true) {
            if (outside) {
                while (current != null && (first ? current.getTreeNext() : current.getTreePrev()) == null) current = current.getTreeParent();
                if (current == null) return null;
                current = first ? current.getTreeNext() : current.getTreePrev();
            }
            while (current.getFirstChildNode() != null) current = first ? current.getFirstChildNode() : current.getLastChildNode();
            if (current instanceof LeafElement) return current;
            outside = true;
        }
    }

    private static void spaceBetween(ASTNode left, ASTNode right, String indent) {
        if (left == null || right == null || left.getPsi() instanceof com.intellij.psi.PsiWhiteSpace || right.getPsi() instanceof com.intellij.psi.PsiWhiteSpace) return;
        final PsiFile file = getContainingFile(right);
        final com.intellij.lang.ParserDefinition definition = file == null ? null : com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage());
        if (definition == null) return;
        final com.intellij.lang.ParserDefinition.SpaceRequirements requirement = definition.spaceExistanceTypeBetweenTokens(left, right);
        final String space = requirement == com.intellij.lang.ParserDefinition.SpaceRequirements.MUST_LINE_BREAK ? "\n" + indent
                             : requirement == com.intellij.lang.ParserDefinition.SpaceRequirements.MUST ? " " : null;
        if (space == null) return;
        ASTNode next = right;
        while (next.getTreePrev() == null) next = next.getTreeParent();
        next.getTreeParent().addChild(new PsiWhiteSpaceImpl(com.intellij.psi.TokenType.WHITE_SPACE, space), next);
    }

    /** The blanks that start the line the node starts on. */
    private static String indent(ASTNode node) {
        final PsiFile file = getContainingFile(node);
        if (file == null) return "";
        final String text = file.getText();
        final int lineStart = text.lastIndexOf('\n', node.getStartOffset() - 1) + 1;
        int end = lineStart;
        while (end < node.getStartOffset() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
        return text.substring(lineStart, end);
    }

    public static PsiElement replace(ASTNode node, PsiElement newElement) {
        final ASTNode parent = node.getTreeParent();
        if (parent == null) throw new IncorrectOperationException("Cannot replace the root of a tree");
        final TreeElement copy = ((TreeElement) newElement.getNode()).copyElement();
        parent.replaceChild(node, copy);
        return copy.getPsi();
    }

    public static void delete(ASTNode node) {
        final ASTNode parent = node.getTreeParent();
        if (parent == null) throw new IncorrectOperationException("Cannot delete the root of a tree");
        parent.removeChild(node);
    }

    public static void deleteChildRange(ASTNode parent, PsiElement first, PsiElement last) {
        ASTNode child = first.getNode();
        final ASTNode end = last.getNode().getTreeNext();
        while (child != null && child != end) {
            final ASTNode next = child.getTreeNext();
            parent.removeChild(child);
            child = next;
        }
    }
}
