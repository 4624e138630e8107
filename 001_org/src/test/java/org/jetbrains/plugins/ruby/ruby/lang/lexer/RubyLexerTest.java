/*
 * Runs the Ruby lexer over short texts and prints each token except whitespace as its constant's
 * name followed by its text in brackets. This checks that context changes how the same characters
 * lex. Token names come from the public fields of the two token-type classes, read once by
 * reflection.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.junit.Test;

public class RubyLexerTest {
  /** Tokens by their field names, as "*" may be a splat or a product */
  private static final Map<Object, String> NAMES = new HashMap<Object, String>();

  static {
    try {
      for (Class<?> tokens : new Class<?>[]{RubyTokenTypes.class, Ruby19TokenTypes.class}) {
        for (Field field : tokens.getFields()) {
          // Fields are read as statics. Where both classes hold the same token object, the name
          // from the later class wins.
          NAMES.put(field.get(null), field.getName());
        }
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String lex(String text) {
    final RubyLexer lexer = new RubyLexer();
    lexer.start(text);
    final StringBuilder sb = new StringBuilder();
    // A null token type marks the end of the text.
    while (lexer.getTokenType() != null) {
      if (lexer.getTokenType() != RubyTokenTypes.tWHITE_SPACE) {
        sb.append(NAMES.get(lexer.getTokenType())).append('[').append(lexer.getTokenText()).append("] ");
      }
      lexer.advance();
    }
    return sb.toString().trim();
  }

  @Test
  public void substitutionHeredocAndContext() {
    assertEquals("tIDENTIFIER[puts] tDOUBLE_QUOTED_STRING_BEG[\"] tSTRING_CONTENT[a ] tSTRING_DBEG[#{] " +
                 "tIDENTIFIER[x] tfLBRACK[[] tINTEGER[1] tRBRACK[]] tSTRING_DEND[}] tSTRING_END[\"] kIF_MOD[if] " +
                 "tIDENTIFIER[x] tEOL[\n]",
                 lex("puts \"a #{x[1]}\" if x\n"));
    assertEquals("tIDENTIFIER[s] tASSGN[=] tHEREDOC_ID[<<EOS] tDOT[.] tIDENTIFIER[strip] tEOL[\n] " +
                 "tHEREDOC_CONTENT[ one\ntwo] tEOL[\n] tHEREDOC_END[EOS] tEOL[\n] tIDENTIFIER[a] tDIV[/] tIDENTIFIER[b]",
                 lex("s = <<EOS.strip\n one\ntwo\nEOS\na / b"));
    // After foo and a space, /x/i lexes as a regular expression, while a / b in the heredoc case
    // is a division. k: gives an identifier and a colon.
    assertEquals("tIDENTIFIER[foo] tREGEXP_BEG[/] tREGEXP_CONTENT[x] tREGEXP_END[/i] tCOMMA[,] tSTAR[*] tIDENTIFIER[a] " +
                 "tCOMMA[,] tSYMBEG[:] tIDENTIFIER[class] tCOMMA[,] tIDENTIFIER[k] tCOLON[:] tUMINUS[-] tFLOAT[1.5e3]",
                 lex("foo /x/i, *a, :class, k: -1.5e3"));
  }
}
