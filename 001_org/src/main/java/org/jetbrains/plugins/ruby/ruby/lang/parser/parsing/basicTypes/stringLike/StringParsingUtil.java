/*
 * Builds the node for each string-like literal: strings, command strings, regexps, word and symbol
 * lists, and heredoc bodies. parse marks the start and picks the node type from the current token.
 * It then walks content tokens, wrapping each #{...} statement and each #-variable in an
 * EXPR_SUBTITUTION node, and closes the node. getType must recognise the starting token, or parse
 * throws.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.COMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.REFS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/*
 All string-like rules based on:
      : StringBegin (
        STRING_CONTENT
        | StringEmbedded
        | StringEmptyEmbedded
        | StringVar
        )* StringEnd
      */
class StringParsingUtil implements RubyTokenTypes {
  /**
   * Convenience form that always requires an end token after the content.
   */
  public static IElementType parse(RBuilder builder, TokenSet end, TokenSet content) {
    return parse(builder, end, content, true);
  }
  
  public static IElementType parse(RBuilder builder, TokenSet end, TokenSet content, boolean matchEnd) {
    // <str_doble> или как-то так сначала STRING_BEGIN
    final RMarker mark = builder.mark();
    // The type is read before anything is consumed, so the builder must sit on a recognised
    // beginning token; otherwise IllegalArgumentException is thrown.
    final IElementType marker = getType(builder.getTokenType());

    // Stops at the first end token, and also at any token outside the content set, without
    // reporting an error. A token in both sets counts as an end.
    while (!builder.compare(end) && builder.compare(content)) {
      if (builder.compare(tSTRING_DBEG)) {
        final RMarker embeddedStatementMark = builder.mark();
        builder.match(tSTRING_DBEG);
        // The embedded statements are parsed up to tSTRING_DEND, which is then matched even across
        // a line end.
        COMPSTMT.parse(builder, tSTRING_DEND);
        builder.matchIgnoreEOL(tSTRING_DEND);
        embeddedStatementMark.done(RubyElementTypes.EXPR_SUBTITUTION);
      } else if (builder.compare(tSTRING_DVAR)) {
        final RMarker embeddedStatementMark = builder.mark();
        builder.match(tSTRING_DVAR);

        // After the # marker, a reference or a global, instance or class variable is expected.
        // Otherwise an error is recorded, and the substitution node is still closed.
        if (builder.compare(TokenBNF.tSTRING_DVAR)) {
          if (builder.compare(TokenBNF.tREFS)) {
            REFS.parse(builder);
          }
          if (builder.compare(tGVAR)) {
            builder.parseSingleToken(tGVAR, RubyStubElementTypes.GLOBAL);
          }
          if (builder.compare(tIVAR)) {
            builder.parseSingleToken(tIVAR, RubyStubElementTypes.INSTANCE_VARIABLE);
          }
          if (builder.compare(tCVAR)) {
            builder.parseSingleToken(tCVAR, RubyStubElementTypes.CLASS_VARIABLE);
          }
        } else {
          builder.error(ErrorMsg.expected(TokenBNF.tSTRING_DVAR, builder));
        }

        embeddedStatementMark.done(RubyElementTypes.EXPR_SUBTITUTION);
      } else {
        // Plain string content: exactly one token is consumed per iteration.
        builder.compareAndEat(content);
      }
    }
    // Heredoc passes false so it can skip trailing whitespace and line ends before its own
    // terminator.
    if (matchEnd) {
      builder.match(end);
    }
    return mark.done(marker);
  }


  @NotNull
  private static IElementType getType(IElementType start) {
    if (start == tDOUBLE_QUOTED_STRING_BEG) {
      return RubyElementTypes.STRING;
    } else if (start == tSINGLE_QUOTED_STRING_BEG) {
      return RubyElementTypes.NI_STRING;
    } else if (start == tXSTRING_BEG) {
      return RubyElementTypes.X_STRING;
    } else if (start == tREGEXP_BEG) {
      return RubyElementTypes.REGEXP;
    } else if (start == tWORDS_BEG) {
      return RubyElementTypes.NI_WORDS;
    } else if (start == tQWORDS_BEG) {
      return RubyElementTypes.WORDS;
    } else if (start == Ruby19TokenTypes.tSYMBOLS_BEG) {
      return Ruby19ElementTypes.NI_SYMBOLS;
    } else if (start == Ruby19TokenTypes.tQSYMBOLS_BEG) {
      return Ruby19ElementTypes.SYMBOLS;
    } else if (TokenBNF.tHEREDOC_VALUE_BEGINNINGS.contains(start)) {
      return RubyElementTypes.HEREDOC_VALUE;
    } else {
      throw new IllegalArgumentException(start + " cannot be the string beginning");
    }
  }
}
