// Stand-in of the host platform: the root element type of files whose definitions are kept in stubs.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IStubFileElementType extends IFileElementType {
    public IStubFileElementType(Language language) {
        super(language);
    }

    public IStubFileElementType(String debugName, Language language) {
        super(debugName, language);
    }
}
