/*
 * Parses a for loop into one FOR_STATEMENT node: the loop variables into BLOCK_VARIABLES, then
 * "in", the iterated expression, an optional do, and the body up to "end". The body is parsed
 * inside a scope ending at kEND. The builder's do-block flag is switched off while the iterated
 * expression is read.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.LHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * kFOR block_var kIN expr do compstmt kEND
 */
public class For implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kFOR);
    final RMarker variables = builder.mark();
    // Each comma-separated item is either a splat "*rest", wrapped as TO_ARRAY_VALUE around its
    // target, or a plain assignable target; e.g. "for a, *b in list" yields one LHS and one
    // TO_ARRAY_VALUE.
    if (ListParsingUtil.parseCommaDelimitedExpressions(builder, new ParsingMethod() {
      @NotNull
      public IElementType parse(RBuilder builder) {
        if (builder.compare(tSTAR)) {
          final RMarker marker = builder.mark();
          builder.advanceLexer();
          LHS.parse(builder);
          return marker.done(RubyElementTypes.TO_ARRAY_VALUE);
        }
        return LHS.parse(builder);
      }
    }) == 0) {
      // A count of zero means no variable was found; the error is logged and parsing goes on to
      // "in".
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    variables.done(RubyElementTypes.BLOCK_VARIABLES);
    builder.match(kIN);
    builder.startScope(TokenSet.create(kEND));
    // the values iterated over; "do" after them belongs to the loop
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    try {
      builder.setAcceptDoBlockCall(false);
      if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
    }
    finally {
      // Restored in finally so the caller's setting survives even if parsing throws.
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
    DO.parse(builder);
    COMPSTMT.parse(builder, kEND);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return start.done(RubyElementTypes.FOR_STATEMENT);
  }
}
