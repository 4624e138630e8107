/*
 * Parses one statement, then wraps it in a node for each trailing if, unless, while, until or
 * rescue modifier. parseStatement picks the statement kind from the current token: alias, undef,
 * BEGIN/END blocks, multiple assignment, or a plain expression. Multiple assignment is recognised
 * by speculation. A parenthesised left side is probed and rolled back. An expression followed by a
 * comma is rolled back and parsed again as a left-hand list when the expression is something
 * assignable. parse returns EMPTY_INPUT without leaving a node when no statement starts here.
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
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MLHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.REFS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.SYMBOL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.COMMAND_CALL_OR_ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures.Undef;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.FNAME;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * stmt : kALIAS fitem fitem | kUNDEF undef_list | klBEGIN '{' compstmt '}' | klEND '{' compstmt '}'
 *      | mlhs '=' mrhs | expr
 *      | stmt (kIF_MOD | kUNLESS_MOD | kWHILE_MOD | kUNTIL_MOD | kRESCUE_MOD) expr -- expr in a CONDITION
 */
public class STMT implements RubyTokenTypes {
  private static final TokenSet MODIFIERS = TokenSet.create(kIF_MOD, kUNLESS_MOD, kWHILE_MOD, kUNTIL_MOD, kRESCUE_MOD);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    RMarker marker = builder.mark();
    IElementType result = parseStatement(builder);
    if (result == RubyElementTypes.EMPTY_INPUT) {
      marker.drop();
      return result;
    }
    // Modifiers chain to the left: "x = 1 if a unless b" gives
    // UNLESS_MOD_STATEMENT(IF_MOD_STATEMENT(x = 1, CONDITION a), CONDITION b).
    while (builder.compare(MODIFIERS)) {
      final IElementType type = modifierStatement(builder.getTokenType());
      builder.advanceLexer();
      builder.passEOLs();
      // The CONDITION node is made even when no expression follows, so the modifier statement
      // always has one.
      final RMarker condition = builder.mark();
      if (EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      condition.done(RubyElementTypes.CONDITION);
      result = marker.done(type);
      marker = marker.precede();
    }
    marker.drop();
    return result;
  }

  private static IElementType modifierStatement(IElementType modifier) {
    if (modifier == kIF_MOD) return RubyElementTypes.IF_MOD_STATEMENT;
    if (modifier == kUNLESS_MOD) return RubyElementTypes.UNLESS_MOD_STATEMENT;
    if (modifier == kWHILE_MOD) return RubyElementTypes.WHILE_MOD_STATEMENT;
    if (modifier == kUNTIL_MOD) return RubyElementTypes.UNTIL_MOD_STATEMENT;
    // Only the five MODIFIERS reach this method, so after four checks the remaining case is
    // kRESCUE_MOD.
    return RubyElementTypes.RESCUE_MOD_STATEMENT;
  }

  private static IElementType parseStatement(RBuilder builder) {
    if (builder.compare(kALIAS)) {
      return parseAlias(builder);
    }
    if (builder.compare(kUNDEF)) {
      return Undef.parse(builder);
    }
    // BEGIN { ... } and END { ... } are parsed the same way; only the node type differs. The
    // braces are matched with line ends allowed before them.
    if (builder.compare(klBEGIN) || builder.compare(klEND)) {
      final RMarker marker = builder.mark();
      final IElementType type = builder.compare(klBEGIN) ? RubyElementTypes.LBEGIN_STATEMENT : RubyElementTypes.LEND_STATEMENT;
      builder.advanceLexer();
      builder.matchIgnoreEOL(tLBRACE);
      COMPSTMT.parse(builder, tRBRACE);
      builder.matchIgnoreEOL(tRBRACE);
      return marker.done(type);
    }
    // The check rolls back, so the lexer is back at "(" whether or not a multiple assignment
    // follows.
    if (builder.compare(tLPAREN) && isParenthesizedMultipleAssignment(builder)) {
      return parseMultipleAssignment(builder);
    }
    final RMarker marker = builder.mark();
    // A leading "*" can only begin a left-hand list such as "*a, b = ...", so no expression is
    // tried first.
    if (!builder.compare(tSTAR)) {
      final IElementType expr = EXPR.parse(builder);
      // For "a, b = 1, 2", EXPR gives IDENTIFIER for a and a comma follows, so everything rolls
      // back and is parsed again as MLHS. "foo(1), 2" gives a call node that is not in LHS, so the
      // expression stands and the comma is left for the caller.
      if (!(builder.compare(tCOMMA) && LexicalBNF.LHS.contains(expr))) {
        marker.drop();
        return expr;
      }
      marker.rollbackTo();
    }
    else {
      marker.drop();
    }
    return parseMultipleAssignment(builder);
  }

  /**
   * (a, b), c = ... or (a, b) = ...; looks ahead and rolls back
   */
  private static boolean isParenthesizedMultipleAssignment(RBuilder builder) {
    // The probe skips "(", then needs a left-hand list, a ")" and then "=" or ",". "(a, b) = x"
    // passes, while "(a + b)" fails and is parsed as an expression.
    final RMarker probe = builder.mark();
    builder.advanceLexer();
    final boolean result = MLHS.parse(builder) != RubyElementTypes.EMPTY_INPUT && builder.compareAndEat(tRPAREN) &&
                           (builder.compare(tASSGN) || builder.compare(tCOMMA));
    probe.rollbackTo();
    return result;
  }

  /**
   * a, *b = 1, 2, 3
   */
  private static IElementType parseMultipleAssignment(RBuilder builder) {
    final RMarker marker = builder.mark();
    MLHS.parse(builder);
    builder.match(tASSGN);
    builder.passEOLs();
    final RMarker values = builder.mark();
    final int count = ListParsingUtil.parseCommaDelimitedExpressions(builder, new org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod() {
      // Only the first value may be a command call with unparenthesised arguments, and a splat
      // seen first also clears the flag. In "a, b = foo 1, 2" the command consumes "1, 2", so the
      // count is 1.
      private boolean myFirst = true;

      @NotNull
      public IElementType parse(RBuilder builder) {
        if (builder.compare(tSTAR)) {
          myFirst = false;
          return CALL_ARGS.parseArrayToArguments(builder);
        }
        if (myFirst) {
          // a, b = command args
          myFirst = false;
          return COMMAND_CALL_OR_ARG.parse(builder);
        }
        return ARG.parse(builder);
      }
    });
    if (count == 0) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    // A single value stays a direct child of the assignment node. "a, b = 1" gets no list node,
    // while "a, b = 1, 2" gets LIST_OF_EXPRESSIONS with two items.
    if (count > 1) {
      values.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    }
    else {
      values.drop();
    }
    return marker.done(RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION);
  }

  /**
   * alias new old; alias $new $old
   */
  private static IElementType parseAlias(RBuilder builder) {
    final RMarker marker = builder.mark();
    builder.match(kALIAS);
    // alias always reads exactly two names, the new one and then the old one. Each is parsed by
    // its leading token: a symbol, a back or nth reference, a $, @ or @@ variable, or else a
    // method name through FNAME.
    for (int i = 0; i < 2; i++) {
      final IElementType name;
      if (builder.compare(tSYMBEG)) {
        name = SYMBOL.parse(builder);
      }
      else if (builder.compare(TokenBNF.tREFS)) {
        name = REFS.parse(builder);
      }
      else if (builder.compare(TokenBNF.tVARS)) {
        name = VARIABLE.parse(builder);
      }
      else {
        name = FNAME.parse(builder);
      }
      // A missing name is reported, but the loop still goes on to the second name, and the
      // ALIAS_STATEMENT node is completed either way.
      if (name == RubyElementTypes.EMPTY_INPUT) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
    }
    return marker.done(RubyStubElementTypes.ALIAS_STATEMENT);
  }
}
