package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;

/**
 * The binary operators of arg, by precedence from the lowest:
 * || ; && ; <=> == === != =~ !~ ; < <= > >= ; | ^ ; & ; << >> ; + - ; * / % ; **
 * All are left-associative but "**", whose right operand is parsed on its own level again.
 * The words "and", "or" and "not" bind more loosely, as expressions (EXPR).
 */
class BinaryExpression implements RubyTokenTypes {
  static final int LOWEST_LEVEL = 0;

  private static final TokenSet[] OPERATORS = {
    TokenSet.create(tOR), TokenSet.create(tAND), TokenSet.orSet(BNF.tEQUALITY_OPS, BNF.tMATCH_OPS), BNF.tCOMPARISON_OPS,
    BNF.tBIT_OR_OPS, BNF.tBIT_AND_OPS, BNF.tSHIFT_OPS, BNF.tADDITIVE_OPS, BNF.tMULTIPLICATIVE_OPS, TokenSet.create(tPOW)
  };

  private static final int POW_LEVEL = OPERATORS.length - 1;

  @NotNull
  static IElementType parse(RBuilder builder, int level) {
    final RMarker marker = builder.mark();
    return parseWithLead(builder, level, marker, UnaryExpression.parse(builder));
  }

  /**
   * Goes on from an operand parsed already, taking the operators of the given level and of the
   * higher ones; the marker, before the operand, is closed or dropped.
   */
  @NotNull
  static IElementType parseWithLead(RBuilder builder, int level, RMarker marker, IElementType lead) {
    if (lead == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return lead;
    }
    RMarker current = marker.precede();
    IElementType result = PRIMARY.parseWithLeadPRIMARY(builder, marker, lead);
    for (int l = POW_LEVEL; l >= level; l--) {
      while (builder.compare(OPERATORS[l]) && !(builder.compare(tPIPE) && builder.isInBlockVariables())) {
        final IElementType operator = builder.getTokenType();
        builder.advanceLexer();
        builder.passEOLs();
        parseRightOperand(builder, l == POW_LEVEL ? l : l + 1);
        result = current.done(nodeType(l, operator));
        current = current.precede();
      }
    }
    current.drop();
    return result;
  }

  /**
   * An assignment may stand right of an operator: "a && b = c" is "a && (b = c)".
   */
  private static void parseRightOperand(RBuilder builder, int level) {
    final RMarker marker = builder.mark();
    final IElementType operand = parse(builder, level);
    if (operand == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    else if (LexicalBNF.LHS.contains(operand) && builder.compare(TokenBNF.tASSGNS)) {
      Assignment.parseWithLeadRANGE(builder, marker, operand);
    }
    else {
      marker.drop();
    }
  }

  private static IElementType nodeType(int level, IElementType operator) {
    switch (level) {
      case 0: return RubyElementTypes.BOOL_OR;
      case 1: return RubyElementTypes.BOOL_AND;
      case 2: return BNF.tMATCH_OPS.contains(operator) ? RubyElementTypes.BOOL_MATCHING : RubyElementTypes.BOOL_BINARY;
      case 3: return RubyElementTypes.BOOL_BINARY;
      case 4:
      case 5: return RubyElementTypes.BIT_EXPRESSION;
      case 6: return RubyElementTypes.SHIFT_EXPRESSION;
      default: return RubyElementTypes.MATH_BINARY_EXPRESSION;
    }
  }
}
