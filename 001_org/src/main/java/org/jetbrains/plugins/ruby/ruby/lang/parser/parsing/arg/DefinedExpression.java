/*
 * Parses the "defined?" form of arg, or else hands the input to assignment parsing. The second
 * entry goes on from a primary parsed already, building a range expression around it first and
 * then a possible assignment around that.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * arg : kDEFINED opt_nl arg | assignment
 */
class DefinedExpression implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.compare(kDEFINED)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      builder.passEOLs();
      // An empty operand records an error, yet the node is still closed, so the keyword and any
      // following tokens stay inside DEFINED_STATEMENT.
      if (ARG.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      return marker.done(RubyElementTypes.DEFINED_STATEMENT);
    }
    return Assignment.parse(builder);
  }

  public static IElementType parseWithLeadPRIMARY(RBuilder builder, RMarker primaryStartMarker, IElementType primary) {
    // The assignment marker is taken before the range code uses primaryStartMarker, because it
    // must enclose the whole range as the left side of any assignment that follows.
    final RMarker assignmentMarker = primaryStartMarker.precede();
    final IElementType range = RangeExpression.parseWithLeadPRIMARY(builder, primaryStartMarker, primary);
    return Assignment.parseWithLeadRANGE(builder, assignmentMarker, range);
  }
}
