// Stand-in of the host platform: makes tree nodes outside of parsing.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;

public class Factory {
    private Factory() {
    }

    /** A token of the type with the text buffer[startOffset, endOffset). */
    public static LeafElement createSingleLeafElement(IElementType type, CharSequence buffer, int startOffset, int endOffset,
                                                      CharTable table, PsiManager manager) {
        final CharSequence text = buffer.subSequence(startOffset, endOffset);
        return new LeafPsiElement(type, table == null ? text : table.intern(text));
    }
}
