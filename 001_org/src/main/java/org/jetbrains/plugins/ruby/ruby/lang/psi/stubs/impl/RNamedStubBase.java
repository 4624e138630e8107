package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

/**
 * Base of the stubs that keep the name of what they stand for.
 */
public abstract class RNamedStubBase<T extends PsiElement> extends StubBase<T> {
  private final StringRef myName;

  protected RNamedStubBase(StubElement parent, IStubElementType elementType, StringRef name) {
    super(parent, elementType);
    myName = name;
  }

  public String getName() {
    return StringRef.toString(myName);
  }
}
