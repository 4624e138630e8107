// Stand-in of the host platform: tree changes that are to be formatted afterwards.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;

public class CodeEditUtil {
    public static void addChild(ASTNode parent, ASTNode child, ASTNode anchorBefore) {
        parent.addChild(child, anchorBefore);
    }

    public static void replaceChild(ASTNode parent, ASTNode oldChild, ASTNode newChild) {
        parent.replaceChild(oldChild, newChild);
    }

    /** The host formats marked nodes when the command ends; the stand-in formats nothing afterwards, so nothing is kept. */
    public static void markToReformat(ASTNode node, boolean value) {
    }
}
