// Stand-in of the host platform: the root node of a file's syntax tree; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class FileElement extends CompositeElement {
    /** The text of a root not parsed yet, which its element type parses into its nodes */
    private final CharSequence myText;

    public FileElement(IElementType type, CharSequence text) {
        super(type);
        myText = text;
    }

    @Override
    public CharSequence getChars() {
        return myText != null && getFirstChildNode() == null ? myText : super.getChars();
    }

    @Override
    CompositeElement createCopy() {
        return new FileElement(getElementType(), null);
    }

    /** A deep copy of the tree, detached from any file. */
    @Override
    public FileElement clone() {
        return (FileElement) copyElement();
    }
}
