// Stand-in of the host platform: a stub that keeps its element's name.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

public interface NamedStub<T extends PsiElement> extends StubElement<T> {
    String getName();
}
