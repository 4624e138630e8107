// Stand-in of the host platform: the PSI of the nodes of a regular expression's tree.
package org.intellij.lang.regexp.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.intellij.lang.regexp.RegExpElementTypes;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;

public class RegExpElementImpl extends ASTWrapperPsiElement implements RegExpElement {
    public RegExpElementImpl(ASTNode node) {
        super(node);
    }

    /** The PSI of a node of the tree, by its type. */
    public static PsiElement create(ASTNode node) {
        // Only groups, named group references and characters get PSI classes of their own here,
        // and every other node becomes a plain element, whereas the host gives patterns, branches,
        // closures, classes and the other node kinds their own PSI classes.
        if (node.getElementType() == RegExpElementTypes.GROUP) return new Group(node);
        if (node.getElementType() == RegExpElementTypes.NAMED_GROUP_REF) return new NamedGroupRef(node);
        if (node.getElementType() == RegExpElementTypes.CHAR) return new Char(node);
        return new RegExpElementImpl(node);
    }

    static class Group extends RegExpElementImpl implements RegExpGroup {
        Group(ASTNode node) {
            super(node);
        }

        @Override
        public boolean isRubyNamedGroup() {
            final String text = getText();
            // "(?<=" and "(?<!" are look-behinds, lexed apart
            return (text.startsWith("(?<") && !text.startsWith("(?<=") && !text.startsWith("(?<!")) || text.startsWith("(?'");
        }
    }

    static class NamedGroupRef extends RegExpElementImpl implements RegExpNamedGroupRef {
        NamedGroupRef(ASTNode node) {
            super(node);
        }

        @Override
        public boolean isRubyNamedGroupRef() {
            return getText().startsWith("\\k<");
        }
    }

    static class Char extends RegExpElementImpl implements RegExpChar {
        Char(ASTNode node) {
            super(node);
        }
    }
}
