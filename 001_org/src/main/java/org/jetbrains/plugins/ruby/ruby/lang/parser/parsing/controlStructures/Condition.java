package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;

/**
 * The condition of if, unless, while, until, elsif, in a CONDITION node: an expression in which
 * "do" belongs to the construct, not to a call.
 */
class Condition implements RubyTokenTypes {
  @NotNull
  static IElementType parse(RBuilder builder) {
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    final RMarker condition = builder.mark();
    try {
      builder.setAcceptDoBlockCall(false);
      if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      return condition.done(RubyElementTypes.CONDITION);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
  }
}
