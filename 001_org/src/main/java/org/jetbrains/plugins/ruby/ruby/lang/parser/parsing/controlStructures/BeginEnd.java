/*
 * Parses a begin ... end block: the keyword is consumed, the body left to BODYSTMT, then end is
 * expected, possibly after line breaks, and the whole wrapped in BEGIN_END_BLOCK_STATEMENT.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.BODYSTMT;

/**
 * kBEGIN bodystmt kEND
 */
public class BeginEnd implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kBEGIN);
    BODYSTMT.parse(builder);
    // The node is closed whatever matchIgnoreEOL finds, so an unterminated block still yields a
    // node.
    builder.matchIgnoreEOL(kEND);
    return start.done(RubyElementTypes.BEGIN_END_BLOCK_STATEMENT);
  }
}
