// Stand-in of the host platform: a stub, the part of a PSI element kept without its syntax tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface StubElement<T extends PsiElement> extends Stub {
    StubElement getParentStub();

    List<StubElement> getChildrenStubs();

    T getPsi();

    /** The element type of the stub's node. */
    IStubElementType getStubType();

    /** The PSI of the children whose stubs have one of the types. */
    <E extends PsiElement> E[] getChildrenByType(com.intellij.psi.tree.TokenSet filter, E[] array);

    /** The first child stub of the type, or null. */
    <S extends StubElement> S findChildStubByType(IStubElementType<S, ?> elementType);
}
