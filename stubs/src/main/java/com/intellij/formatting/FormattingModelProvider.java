// Stand-in of the host platform: the formatting model of a PSI file, changing the file's tree where it can (so
// its elements stay valid) and else the file's document.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;

import java.util.ArrayList;
import java.util.List;

public class FormattingModelProvider {
    public static FormattingModel createFormattingModelForPsiFile(final PsiFile file, final Block rootBlock, CodeStyleSettings settings) {
        final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
        return new FormattingModel() {
            private final StringBuilder myText = new StringBuilder(document != null ? document.getText() : file.getText());
            private boolean myInTree = file.getNode() != null && file.getNode().getText().contentEquals(myText);

            @Override
            public Block getRootBlock() {
                return rootBlock;
            }

            @Override
            public CharSequence getText() {
                return myText;
            }

            @Override
            public void replaceWhiteSpace(TextRange range, String whiteSpace) {
                myText.replace(range.getStartOffset(), range.getEndOffset(), whiteSpace);
                myInTree = myInTree && replaceInTree(file.getNode(), range, whiteSpace);
            }

            @Override
            public void commitChanges() {
                if (document != null && !document.getText().equals(myText.toString())) {
                    document.setText(myText.toString());
                }
            }
        };
    }

    // The tokens of the range that begin the new white space stay, the rest of it goes in the range's first
    // white space leaf (a new one when it has none) and its other white space leaves go. False where the
    // range's tokens don't begin the new white space.
    private static boolean replaceInTree(ASTNode root, TextRange range, String whiteSpace) {
        String rest = whiteSpace;
        final List<ASTNode> spaces = new ArrayList<>();
        ASTNode leaf = root.findLeafElementAt(range.getStartOffset());
        for (; leaf != null && leaf.getStartOffset() < range.getEndOffset();
             leaf = root.findLeafElementAt(leaf.getStartOffset() + leaf.getTextLength())) {
            if (leaf.getPsi() instanceof PsiWhiteSpace) {
                spaces.add(leaf);
            } else if (spaces.isEmpty() && rest.startsWith(leaf.getText())) {
                rest = rest.substring(leaf.getTextLength());
            } else {
                return false;
            }
        }
        for (int i = spaces.size() - 1; i > 0; i--) spaces.get(i).getTreeParent().removeChild(spaces.get(i));
        if (!spaces.isEmpty() && rest.isEmpty()) {
            spaces.get(0).getTreeParent().removeChild(spaces.get(0));
        } else if (!spaces.isEmpty()) {
            ((LeafElement) spaces.get(0)).replaceWithText(rest);
        } else if (!rest.isEmpty()) {
            final PsiWhiteSpaceImpl space = new PsiWhiteSpaceImpl(TokenType.WHITE_SPACE, rest);
            if (leaf == null) {
                root.addChild(space);
            } else {
                while (leaf.getTreePrev() == null && leaf.getTreeParent() != root) leaf = leaf.getTreeParent();
                leaf.getTreeParent().addChild(space, leaf);
            }
        }
        return true;
    }
}
