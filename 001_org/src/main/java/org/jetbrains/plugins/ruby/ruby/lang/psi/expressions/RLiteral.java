package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * A literal value written in the code: a number or a string.
 */
public interface RLiteral extends RExpression {
  /**
   * @return the value's text (a string's without its quotes)
   */
  String getContent();
}
