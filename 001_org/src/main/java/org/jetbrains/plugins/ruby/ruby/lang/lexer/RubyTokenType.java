package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

/**
 * A token of the Ruby lexer: an element type without PSI of its own. The real text is the token
 * as written in code, used in parser messages; tokens of varying text have none.
 */
public class RubyTokenType extends RubyElementType {
  public RubyTokenType(@NonNls String debugName) {
    this(debugName, null);
  }

  public RubyTokenType(@NonNls String debugName, @NonNls String realText) {
    super(debugName, realText, null);
  }
}
