package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element that has a value.
 */
public interface RExpression extends RPsiElement {
  RExpression[] EMPTY_ARRAY = new RExpression[0];

  /**
   * @return the type inferred for the expression's value
   */
  @NotNull
  RType getType();
}
