/*
 * Parses "until cond [do] body end" into an UNTIL_STATEMENT; line breaks after the keyword are
 * skipped so the condition may start on the next line.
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
 * kUNTIL expr do compstmt kEND
 */
public class Until implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kUNTIL);
    builder.passEOLs();
    builder.startScope(TokenSet.create(kEND));
    Condition.parse(builder);
    // DO accepts kDO_COND or kDO and consumes nothing when neither is present, so a loop with no
    // do and its body on the next line also parses.
    DO.parse(builder);
    COMPSTMT.parse(builder, kEND);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    return start.done(RubyElementTypes.UNTIL_STATEMENT);
  }
}
