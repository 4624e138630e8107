package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.codeInsight.controlflow.ControlFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element with its own local variables (a file, class, module, method or block): it has a
 * control flow and the scope computed over it.
 */
public interface ScopeHolder extends RPsiElement {
  @NotNull
  ControlFlow getControlFlow();

  @NotNull
  Scope getScope();
}
