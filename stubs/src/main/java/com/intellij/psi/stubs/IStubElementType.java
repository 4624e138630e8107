// Stand-in of the host platform: the element type of PSI elements that have stubs.
package com.intellij.psi.stubs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public abstract class IStubElementType<StubT extends StubElement, PsiT extends PsiElement> extends IElementType {
    public IStubElementType(String debugName, Language language) {
        super(debugName, language);
    }
}
