/*
 * Parses if/elsif/else/end into an IF_STATEMENT node, with each elsif branch in its own
 * ELSIF_BLOCK and the else branch left to OPT_ELSE.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;

/**
 * kIF expr then compstmt (kELSIF expr then compstmt)* opt_else kEND
 */
public class If implements RubyTokenTypes {
  /**
   * Serves both as the scope's end set and as the stop tokens of each branch body, so a body never
   * swallows the next elsif, else or end.
   */
  private static final TokenSet endTokens = TokenSet.create(kELSIF, kELSE, kEND);

  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kIF);
    builder.passEOLs();
    builder.startScope(endTokens);
    Condition.parse(builder);
    THEN.parse(builder);
    COMPSTMT.parse(builder, endTokens);
    while (builder.compareIgnoreEOL(kELSIF)) {
      builder.passEOLs();
      // Line breaks are passed before the mark so the ELSIF_BLOCK begins at the keyword itself.
      final RMarker elsif = builder.mark();
      builder.advanceLexer();
      builder.passEOLs();
      Condition.parse(builder);
      THEN.parse(builder);
      COMPSTMT.parse(builder, endTokens);
      elsif.done(RubyElementTypes.ELSIF_BLOCK);
    }
    builder.passEOLs();
    OPT_ELSE.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return start.done(RubyElementTypes.IF_STATEMENT);
  }
}
