/*
 * Parses an unless statement in this order: condition, then clause, body up to else or end,
 * optional else branch and closing end. All of it sits inside a builder scope bounded by else and
 * end, which is opened after the keyword and closed only after end is matched.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class Unless implements RubyTokenTypes {
  private static final TokenSet endTokens = TokenSet.create(kELSE, kEND);

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kUNLESS);
    // Line breaks between the keyword and the condition are skipped before the scope starts.
    builder.passEOLs();
    builder.startScope(endTokens);
    Condition.parse(builder);
    THEN.parse(builder);
    COMPSTMT.parse(builder, endTokens);
    builder.passEOLs();
    OPT_ELSE.parse(builder);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    start.done(RubyElementTypes.UNLESS_STATEMENT);
    return RubyElementTypes.UNLESS_STATEMENT;
  }
}
