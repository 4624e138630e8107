/*
 * Parses a symbol list literal by passing the builder to the shared string parsing routine, with
 * tSYMBOLS_END as the end token set and TokenBNF.tSYMBOLS_TOKENS, and returns the element type
 * that routine produces.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * Implements ruby's symbol literal parsing
 */
public final class Symbols {

  @NotNull
  public static IElementType parse(RBuilder builder) {
    return StringParsingUtil.parse(builder, symbolsEndTokens, TokenBNF.tSYMBOLS_TOKENS);
  }

  /**
   * This set holds only tSYMBOLS_END.
   */
  private static final TokenSet symbolsEndTokens = TokenSet.create(Ruby19TokenTypes.tSYMBOLS_END);
}
