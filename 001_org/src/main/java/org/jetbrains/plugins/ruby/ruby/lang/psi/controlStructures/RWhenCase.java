/*
 * Declares one when branch of a case as an element that can also hold suppressions, giving the
 * values it tests and the statements it runs; either part may be absent.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * when values then statements, in a case
 */
public interface RWhenCase extends RPsiElement, RubySuppressionHolder {
  /**
   * @return the values after "when"
   */
  @Nullable
  RListOfExpressions getCaseExpression();

  /**
   * May be null, so callers check it before reading the branch's statements.
   */
  @Nullable
  RCompoundStatement getCaseBody();
}
