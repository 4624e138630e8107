/*
 * Parses a Ruby string literal. A one-character string token becomes its own element. Otherwise
 * one quoted string is parsed, and any double- or single-quoted strings that follow directly are
 * read too. A run of two or more is wrapped in a STRINGS element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * String rule: a one-character string or one or more adjacent quoted strings
 *
 */
public class Strings implements RubyTokenTypes {


  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.compare(Ruby19TokenTypes.tONE_CHARACTER_STRING)) {
      return builder.parseSingleToken(Ruby19TokenTypes.tONE_CHARACTER_STRING, Ruby19ElementTypes.ONE_CHARACTER_STRING);
    }

    // The marker opens before the first string so that adjacent strings can be grouped. It is
    // dropped when only one string was read, so a lone string keeps the type the parser returned
    // for it.
    final RMarker stringsMarker = builder.mark();
    IElementType result = parseSingleString(builder);
    // Example: for 'a' "b", the first string is parsed, then the loop sees the double-quote begin
    // token, parses "b" and switches the result to STRINGS.
    while (builder.compare(quoteBegTokens)) {
      parseSingleString(builder);
      result = RubyElementTypes.STRINGS;
    }

    if (result == RubyElementTypes.STRINGS) {
      stringsMarker.done(RubyElementTypes.STRINGS);
      return RubyElementTypes.STRINGS;
    } else {
      stringsMarker.drop();
      return result;
    }
  }

  @NotNull
  private static IElementType parseSingleString(RBuilder builder) {
    return StringParsingUtil.parse(builder, stringEndTokens, TokenBNF.tSTRING_TOKENS, true);
  }

  private static final TokenSet quoteBegTokens = TokenSet.create(tDOUBLE_QUOTED_STRING_BEG, tSINGLE_QUOTED_STRING_BEG);

  private static final TokenSet stringEndTokens = TokenSet.create(tSTRING_END);
}
