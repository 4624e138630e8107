package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RDocSymbolsStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;

/**
 * The stub of a container (class, module, method, ...): its name and its documented members.
 */
public interface RContainerStub<T extends PsiElement> extends StubElement<T>, RDocSymbolsStub {
  /**
   * The name, or RStubName.EMPTY_NAME for a container without one.
   */
  @NotNull
  RStubName getStubName();
}
