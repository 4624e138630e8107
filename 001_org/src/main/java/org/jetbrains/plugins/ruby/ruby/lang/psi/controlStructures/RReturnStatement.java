package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * return [values]
 */
public interface RReturnStatement extends RExpression {
  /**
   * @return the values returned, empty for a bare return
   */
  @NotNull
  List<RPsiElement> getReturnValues();

  /**
   * @return the list of the returned values, null for a bare return
   */
  @Nullable
  RListOfExpressions getReturnList();
}
