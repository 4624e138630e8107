/*
 * Parses a regular expression literal through the shared string parser, which stops at and
 * requires tREGEXP_END. The caller must be positioned on the regexp beginning token, since that
 * token picks the node type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class Regexp implements RubyTokenTypes {
  private static final TokenSet regexpEnd = TokenSet.create(tREGEXP_END);
  
  @NotNull
  public static IElementType parse(RBuilder builder) {
    return StringParsingUtil.parse(builder, regexpEnd, BNF.tREGEXP_TOKENS);
  }

}
