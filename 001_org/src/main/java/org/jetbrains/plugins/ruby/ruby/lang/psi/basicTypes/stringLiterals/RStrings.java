package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Strings written one after another, which Ruby joins into one: "a" 'b'.
 */
public interface RStrings extends RExpression {
  /**
   * @return the contents of the strings, joined
   */
  String getContent();
}
