// Stand-in of the host platform: the element type of a file's root node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IFileElementType extends ILazyParseableElementType {
    public IFileElementType(Language language) {
        this("FILE", language);
    }

    public IFileElementType(String debugName, Language language) {
        super(debugName, language);
    }

    /** The root node of a file of this type. */
    @Override
    public com.intellij.lang.ASTNode createNode(CharSequence text) {
        return new com.intellij.psi.impl.source.tree.FileElement(this, text);
    }
}
