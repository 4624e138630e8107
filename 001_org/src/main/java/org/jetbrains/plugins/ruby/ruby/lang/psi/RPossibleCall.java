package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that may call a method: a call, an identifier (foo may be a variable or a call), a
 * reference a.foo, a call with a block.
 */
public interface RPossibleCall extends RPsiElement {
  /**
   * @return the element naming the method that would be called
   */
  @Nullable
  PsiElement getPossiblePsiCommand();

  /**
   * @return the name of the method that would be called
   */
  @Nullable
  String getPossibleCommand();

  /**
   * @return whether the element calls a method (an identifier that is a local variable does not)
   */
  boolean isCall();
}
