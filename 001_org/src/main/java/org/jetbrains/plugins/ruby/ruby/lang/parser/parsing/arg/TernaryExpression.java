package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * arg : arg '?' arg opt_nl ':' arg | range -- the first arg in a CONDITION
 */
class TernaryExpression implements RubyTokenTypes {
  /**
   * Goes on from an expression parsed already (a primary, or a whole range expression) that the
   * marker stands before; the marker is closed or dropped.
   */
  @NotNull
  public static IElementType parseWithLeadPRIMARY(RBuilder builder, RMarker marker, IElementType lead) {
    if (lead == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return lead;
    }
    final RMarker ternaryMarker = marker.precede();
    final RMarker conditionMarker = marker.precede();
    final IElementType condition = RangeExpression.parseWithLeadPRIMARY(builder, marker, lead);
    if (!builder.compare(tQUESTION)) {
      conditionMarker.drop();
      ternaryMarker.drop();
      return condition;
    }
    conditionMarker.done(RubyElementTypes.CONDITION);
    builder.advanceLexer();
    builder.passEOLs();
    if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    builder.matchIgnoreEOL(tCOLON);
    builder.passEOLs();
    if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    return ternaryMarker.done(RubyElementTypes.TERNARY_EXPRESSION);
  }
}
