// Stand-in of the host platform: a stub, the part of a PSI element kept without its syntax tree.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface StubElement<T extends PsiElement> {
    StubElement getParentStub();

    List<StubElement> getChildrenStubs();

    T getPsi();
}
