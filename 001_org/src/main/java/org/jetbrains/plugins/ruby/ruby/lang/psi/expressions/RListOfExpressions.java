package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Expressions separated by commas: arguments, array items, returned values
 */
public interface RListOfExpressions extends RPsiElement {
  /**
   * @return the expressions of the list, in order
   */
  @NotNull
  List<RPsiElement> getElements();

  /**
   * @return the i-th expression of the list, null past its end
   */
  @Nullable
  RPsiElement getElement(int i);
}
