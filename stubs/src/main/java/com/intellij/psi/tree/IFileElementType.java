// Stand-in of the host platform: the element type of a file's root node.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;

public class IFileElementType extends ILazyParseableElementType {
    public IFileElementType(Language language) {
        this("FILE", language);
    }

    public IFileElementType(String debugName, Language language) {
        super(debugName, language);
    }

    /** The root of a file's tree is a file element. */
    @Override
    public ASTNode createNode(CharSequence text) {
        return new com.intellij.psi.impl.source.tree.FileElement(this);
    }
}
