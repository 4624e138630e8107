package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.OPERATION;

/**
 * fname : tIDENTIFIER | tCONSTANT | tFID | op | tIDENTIFIER '=' -- a method name, as after def,
 * in a symbol, or in undef and alias.
 */
public class FNAME implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (!builder.compare(TokenBNF.tOPERATION2)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    if (builder.compare(tIDENTIFIER) || builder.compare(tCONSTANT)) {
      // a setter name "foo=", glued together, is one IDENTIFIER node
      final RMarker marker = builder.mark();
      builder.advanceLexer();
      if (builder.compare(tASSGN) && builder.getLastWhitespaceEnd() != builder.getTokenStart()) {
        builder.advanceLexer();
        return marker.done(RubyElementTypes.IDENTIFIER);
      }
      marker.rollbackTo();
    }
    return OPERATION.parse2(builder);
  }
}
