/*
 * When the current token is else, the keyword and the statements up to "end" become one ELSE_BLOCK
 * node; otherwise nothing is consumed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * opt_else : none | kELSE compstmt
 */
class OPT_ELSE implements RubyTokenTypes {
  static void parse(RBuilder builder) {
    // Only the current token is checked, so callers pass line breaks first, as If does.
    if (builder.compare(kELSE)) {
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      COMPSTMT.parse(builder, kEND);
      marker.done(RubyElementTypes.ELSE_BLOCK);
    }
  }
}
