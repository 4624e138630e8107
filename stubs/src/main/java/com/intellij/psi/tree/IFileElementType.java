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
}
