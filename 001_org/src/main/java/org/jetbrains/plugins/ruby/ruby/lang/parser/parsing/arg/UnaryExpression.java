/*
 * Parses prefix minus, plus, "!" and "~" applied to an operand, recursing so that such operators
 * stack, and falls back to a primary when none of them leads.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;

/**
 * arg : tUMINUS arg | tUPLUS arg | '!' arg | '~' arg | primary
 */
class UnaryExpression implements RubyTokenTypes {
  private static final TokenSet UNARY = TokenSet.create(tUMINUS, tUPLUS, tEXCLAMATION, tTILDE);

  @NotNull
  static IElementType parse(RBuilder builder) {
    if (!builder.compare(UNARY)) {
      return PRIMARY.parse(builder);
    }
    final RMarker marker = builder.mark();
    // The type is chosen before the token is consumed: "!" gives BOOL_NEGATION, the other three
    // UNARY_EXPRESSION.
    final IElementType type = builder.compare(tEXCLAMATION) ? RubyElementTypes.BOOL_NEGATION : RubyElementTypes.UNARY_EXPRESSION;
    builder.advanceLexer();
    // operandMarker stands before the operand so that Assignment can wrap it when it proves an
    // assignable left side followed by an assignment operator. The operand goes through parse
    // again, so "- -x" nests two nodes.
    final RMarker operandMarker = builder.mark();
    final IElementType operand = parse(builder);
    if (operand == RubyElementTypes.EMPTY_INPUT) {
      operandMarker.drop();
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    else if (LexicalBNF.LHS.contains(operand) && builder.compare(TokenBNF.tASSGNS)) {
      // "!a = b" negates the assignment
      Assignment.parseWithLeadRANGE(builder, operandMarker, operand);
    }
    else {
      operandMarker.drop();
    }
    return marker.done(type);
  }
}
