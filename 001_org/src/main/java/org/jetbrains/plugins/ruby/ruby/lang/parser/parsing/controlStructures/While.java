/*
 * Parses a while loop in this order: keyword, condition, do clause, body up to end and the closing
 * end. The builder scope takes its end tokens from the template integration instance instead of a
 * fixed set.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class While implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kWHILE);
    builder.passEOLs();
    builder.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());
    Condition.parse(builder);
    DO.parse(builder);
    // Body statements stop only at end, unlike unless, which also stops at else. matchIgnoreEOL
    // then consumes end across line breaks.
    COMPSTMT.parse(builder, kEND);
    builder.matchIgnoreEOL(kEND);
    builder.finishScope();
    start.done(RubyElementTypes.WHILE_STATEMENT);
    return RubyElementTypes.WHILE_STATEMENT;
  }
}
