package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * <<ID, where a heredoc stands in its statement
 */
public interface RHeredocId extends RExpression {
  /**
   * @return the heredoc's text the id stands for, or null
   */
  RHeredocValue getHeredocValue();

  /**
   * @return the id after <<, <<- or <<~ (without quotes)
   */
  String getId();
}
