package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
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
    final RMarker marker = builder.mark();
    final IElementType name = OPERATION.parse2(builder);
    if ((name == RubyElementTypes.IDENTIFIER || name == RubyStubElementTypes.CONSTANT) && builder.compare(tASSGN) &&
        builder.getLastWhitespaceEnd() != builder.getTokenStart()) {
      // a setter name "foo=", glued together
      builder.advanceLexer();
      return marker.done(RubyElementTypes.IDENTIFIER);
    }
    marker.drop();
    return name;
  }
}
