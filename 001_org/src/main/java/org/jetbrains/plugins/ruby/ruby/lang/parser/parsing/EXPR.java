/*
 * Parses the lowest-precedence expressions: chains of "not", then left-associative chains of "and"
 * and "or", which share one precedence level. Each operand is tried first as a command call with
 * unparenthesised arguments, then as an ordinary argument expression. If the first operand is
 * EMPTY_INPUT, nothing is marked and EMPTY_INPUT is returned.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL;

/**
 * expr : command_call | expr kAND expr | expr kOR expr | kNOT expr | arg
 */
public class EXPR implements RubyTokenTypes {
  /** Tokens that begin an expression but no argument */
  public static final TokenSet INDICATOR_TOKENS = TokenSet.create(kNOT);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    RMarker marker = builder.mark();
    IElementType result = parseNot(builder);
    if (result == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return result;
    }
    // For "a and b or c": BOOL_AND wraps a and b, precede opens a marker before that node, and
    // BOOL_OR then wraps it with c, giving ((a and b) or c).
    while (builder.compare(kAND) || builder.compare(kOR)) {
      final IElementType type = builder.compare(kAND) ? RubyElementTypes.BOOL_AND : RubyElementTypes.BOOL_OR;
      builder.advanceLexer();
      // A line break may follow the operator, so the right operand can start on the next line.
      builder.passEOLs();
      if (parseNot(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      result = marker.done(type);
      marker = marker.precede();
    }
    // The marker opened by the last precede, or the first marker if no operator followed, is empty
    // and is dropped.
    marker.drop();
    return result;
  }

  private static IElementType parseNot(RBuilder builder) {
    if (builder.compare(kNOT)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      // Recursion nests repeated negations: "not not x" gives a BOOL_NEGATION inside a
      // BOOL_NEGATION.
      if (parseNot(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      return marker.done(RubyElementTypes.BOOL_NEGATION);
    }
    // A command call is tried before ARG; only when it gives EMPTY_INPUT is the operand parsed as
    // an argument expression.
    final IElementType command = COMMAND_CALL.parse(builder);
    if (command != RubyElementTypes.EMPTY_INPUT) {
      return command;
    }
    return ARG.parse(builder);
  }
}
