package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An array literal: [a, b]
 */
public interface RArray extends RExpression {
  /**
   * @return the elements between the brackets, in order
   */
  @NotNull
  List<RPsiElement> getElements();
}
