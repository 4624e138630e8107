package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;

/**
 * A number literal, with its modifier (3r, 2i) if it has one.
 */
public interface RNumericConstant extends RLiteral {
  /**
   * @return the literal's text
   */
  String getContent();

  /**
   * @return the modifier after the digits (r, i, ri), null for plain numbers
   */
  @Nullable
  PsiElement getModifier();
}
