// Stand-in of the host platform: a lazily parsed element type whose nodes may be reparsed alone after an edit.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IReparseableElementType extends ILazyParseableElementType {
    public IReparseableElementType(String debugName, Language language) {
        super(debugName, language);
    }
}
