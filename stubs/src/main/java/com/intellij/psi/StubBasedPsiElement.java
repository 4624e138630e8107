// Stand-in of the host platform: an element that may have a stub.
package com.intellij.psi;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

public interface StubBasedPsiElement<Stub extends StubElement> extends PsiElement {
    IStubElementType getElementType();

    /** The stub when the element was made from one without its tree, else null. */
    Stub getStub();
}
