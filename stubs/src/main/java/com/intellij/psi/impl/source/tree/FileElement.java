// Stand-in of the host platform: the root node of a file's tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class FileElement extends CompositeElement {
    public FileElement(IElementType type) {
        super(type);
    }

    @Override
    CompositeElement createCopy() {
        return new FileElement(getElementType());
    }

    /** A copy of the whole tree, with no PSI yet. */
    @Override
    public Object clone() {
        return copyNode();
    }
}
