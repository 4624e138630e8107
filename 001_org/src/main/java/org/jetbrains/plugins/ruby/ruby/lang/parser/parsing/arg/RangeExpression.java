/*
 * Parses a range: a binary expression, optionally followed by a range operator and a second binary
 * expression, both sides at the lowest binary level. parse starts from scratch with a unary
 * operand; parseWithLeadPRIMARY goes on from an operand parsed already, so callers that have
 * consumed a primary can still get a range built around it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;

/**
 * arg : arg tDOT2 arg | arg tDOT3 arg | binary operators
 */
class RangeExpression implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker marker = builder.mark();
    final IElementType lead = UnaryExpression.parse(builder);
    return parseWithLeadPRIMARY(builder, marker, lead);
  }

  @NotNull
  public static IElementType parseWithLeadPRIMARY(RBuilder builder, RMarker marker, IElementType lead) {
    if (lead == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return lead;
    }
    // rangeMarker precedes the lead's marker so RANGE_EXPRESSION spans the left operand too; with
    // no range operator next it is dropped, leaving the plain binary result.
    final RMarker rangeMarker = marker.precede();
    final IElementType left = BinaryExpression.parseWithLead(builder, BinaryExpression.LOWEST_LEVEL, marker, lead);
    if (!builder.compare(BNF.tRANGE_OPS)) {
      rangeMarker.drop();
      return left;
    }
    builder.advanceLexer();
    builder.passEOLs();
    if (BinaryExpression.parse(builder, BinaryExpression.LOWEST_LEVEL) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    return rangeMarker.done(RubyElementTypes.RANGE_EXPRESSION);
  }
}
