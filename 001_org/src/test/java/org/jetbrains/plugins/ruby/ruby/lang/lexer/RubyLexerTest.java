package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RubyLexerTest {
  private static String lex(String text) {
    final RubyLexer lexer = new RubyLexer();
    lexer.start(text);
    final StringBuilder sb = new StringBuilder();
    while (lexer.getTokenType() != null) {
      if (lexer.getTokenType() != RubyTokenTypes.tWHITE_SPACE) {
        sb.append(lexer.getTokenType()).append('[').append(lexer.getTokenText()).append("] ");
      }
      lexer.advance();
    }
    return sb.toString().trim();
  }

  @Test
  public void substitutionHeredocAndContext() {
    assertEquals("tIDENTIFIER[puts] tDOUBLE_QUOTED_STRING_BEG[\"] tSTRING_CONTENT[a ] tSTRING_DBEG[#{] " +
                 "tIDENTIFIER[x] tfLBRACK[[] tINTEGER[1] tRBRACK[]] tSTRING_DEND[}] tSTRING_END[\"] if modifier[if] " +
                 "tIDENTIFIER[x] tEOL[\n]",
                 lex("puts \"a #{x[1]}\" if x\n"));
    assertEquals("tIDENTIFIER[s] tASSGN[=] tHEREDOC_ID[<<EOS] tDOT[.] tIDENTIFIER[strip] tEOL[\n] " +
                 "tHEREDOC_CONTENT[ one\ntwo] tEOL[\n] tHEREDOC_END[EOS] tEOL[\n] tIDENTIFIER[a] tDIV[/] tIDENTIFIER[b]",
                 lex("s = <<EOS.strip\n one\ntwo\nEOS\na / b"));
    assertEquals("tIDENTIFIER[foo] tREGEXP_BEG[/] tREGEXP_CONTENT[x] tREGEXP_END[/i] tCOMMA[,] tSTAR[*] tIDENTIFIER[a] " +
                 "tCOMMA[,] tSYMBEG[:] tIDENTIFIER[class] tCOMMA[,] tIDENTIFIER[k] tCOLON[:] tUMINUS[-] tFLOAT[1.5e3]",
                 lex("foo /x/i, *a, :class, k: -1.5e3"));
  }
}
