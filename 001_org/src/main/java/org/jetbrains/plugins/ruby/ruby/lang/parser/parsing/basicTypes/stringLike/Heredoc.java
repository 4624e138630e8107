/*
 * Parses a heredoc body as a string-like node and then consumes the closing identifier itself,
 * because the shared string parser is told not to match the end.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class Heredoc implements RubyTokenTypes {
  /**
   * Whitespace and line ends also stop the body loop, so the blank line and indentation before the
   * closing identifier are left for parse to eat.
   */
  private static final TokenSet terminators = TokenSet.orSet(TokenBNF.tHEREDOC_ENDS, TokenSet.create(tWHITE_SPACE, tEOL));
  
  @NotNull
  public static IElementType parse(RBuilder builder) {
    final IElementType marker = StringParsingUtil.parse(builder, terminators, TokenBNF.tHEREDOC_TOKENS, false);
    builder.compareAndEat(tEOL); // После heredoc следует пустая строка
    builder.compareAndEat(tWHITE_SPACE); // heredoc_id (табы или пробелы) heredoc_id
    builder.match(TokenBNF.tHEREDOC_ENDS);
    return marker;
  }
}
