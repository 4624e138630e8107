/*
 * Parses a case statement: an optional subject, any number of when clauses and an optional else,
 * up to end. The when, else and end keywords form the end tokens handed to startScope, and the
 * same set bounds each clause body, so a clause stops at the next of them; finishScope closes the
 * scope before the node is done.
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
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;

/**
 * kCASE [expr] opt_terms (kWHEN args then compstmt)+ opt_else kEND
 */
public class Case implements RubyTokenTypes {
  private static final TokenSet endTokens = TokenSet.create(kWHEN, kELSE, kEND);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kCASE);
    // A line break or semicolon right after case means there is no subject, as in the form where
    // each when holds its own condition.
    if (!builder.compare(tEOL) && !builder.compare(tSEMICOLON)) {
      EXPR.parse(builder);
    }
    while (builder.compareAndEat(tEOL) || builder.compareAndEat(tSEMICOLON)) {
      // terms before the first when
    }
    builder.startScope(endTokens);
    // compareIgnoreEOL lets a when follow blank lines; passEOLs then consumes them, so the
    // WHEN_CASE node starts at the keyword itself.
    while (builder.compareIgnoreEOL(kWHEN)) {
      builder.passEOLs();
      final RMarker when = builder.mark();
      builder.advanceLexer();
      final RMarker values = builder.mark();
      // Each when value is an arg or a "*array" splat; with none the error is recorded, but the
      // empty LIST_OF_EXPRESSIONS is still closed, keeping the clause's shape.
      if (ListParsingUtil.parseCommaDelimitedExpressions(builder, new ParsingMethod() {
        @NotNull
        public IElementType parse(RBuilder builder) {
          return builder.compare(tSTAR) ? CALL_ARGS.parseArrayToArguments(builder) : ARG.parse(builder);
        }
      }) == 0) {
        builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
      }
      values.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      THEN.parse(builder);
      COMPSTMT.parse(builder, endTokens);
      when.done(RubyElementTypes.WHEN_CASE);
    }
    builder.passEOLs();
    OPT_ELSE.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return start.done(RubyElementTypes.CASE_STATEMENT);
  }
}
