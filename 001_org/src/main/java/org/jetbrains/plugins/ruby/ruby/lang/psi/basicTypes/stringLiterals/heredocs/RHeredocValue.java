package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

/**
 * The body of a heredoc, after the line that names it
 */
public interface RHeredocValue extends RStringLiteral {
  /**
   * @return the end marker's text, or null when none follows the body
   */
  @Nullable
  String getId();
}
