package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.stringLike.Heredoc;

/**
 * compstmt : stmts opt_terms -- statements separated by line ends or ";", up to one of the end
 * tokens. Heredoc bodies, which come after the line that names them, are parsed here as statements
 * of their own. A token no statement starts with becomes an error node, unless it ends an open
 * scope (then the enclosing construct deals with it).
 */
public class COMPSTMT implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder builder, IElementType endToken) {
    return parse(builder, TokenSet.create(endToken));
  }

  @NotNull
  public static IElementType parse(RBuilder builder, @NotNull TokenSet endTokens) {
    final RMarker marker = builder.mark();
    parseSTMTS(builder, endTokens);
    return marker.done(RubyElementTypes.COMPOUND_STATEMENT);
  }

  /**
   * Inside a statement list a "do" belongs to calls again, whatever held around it.
   */
  public static void parseSTMTS(RBuilder builder, @NotNull TokenSet endTokens) {
    final boolean acceptDoBlockCall = builder.acceptDoBlockCall();
    try {
      builder.setAcceptDoBlockCall(true);
      parseStatements(builder, endTokens);
    }
    finally {
      builder.setAcceptDoBlockCall(acceptDoBlockCall);
    }
  }

  private static void parseStatements(RBuilder builder, @NotNull TokenSet endTokens) {
    while (true) {
      passTerms(builder);
      if (builder.eof() || builder.compare(endTokens)) {
        return;
      }
      if (builder.compare(TokenBNF.tHEREDOC_VALUE_BEGINNINGS)) {
        Heredoc.parse(builder);
        continue;
      }
      if (builder.compare(TokenBNF.tHEREDOC_ENDS)) {
        // the end of a heredoc with an empty body
        builder.advanceLexer();
        continue;
      }
      final int start = builder.getTokenStart();
      final IElementType result = STMT.parse(builder);
      if (result == RubyElementTypes.EMPTY_INPUT || builder.getTokenStart() == start) {
        if (!skipUnexpected(builder)) {
          return;
        }
        continue;
      }
      if (!builder.eof() && !builder.compare(endTokens) && !builder.compare(tEOL) && !builder.compare(tSEMICOLON)) {
        builder.error(ErrorMsg.END_OF_STATEMENT_EXPECTED_MESSAGE);
        while (!builder.eof() && !builder.compare(endTokens) && !builder.compare(tEOL) && !builder.compare(tSEMICOLON)) {
          if (!skipUnexpected(builder)) {
            return;
          }
        }
      }
    }
  }

  private static boolean skipUnexpected(RBuilder builder) {
    final IElementType token = builder.getTokenType();
    if (!builder.isAcceptableErrorToken(token)) {
      return false;
    }
    final RMarker error = builder.mark();
    builder.advanceLexer();
    error.error(ErrorMsg.unexpected(token));
    return true;
  }

  static void passTerms(RBuilder builder) {
    while (builder.compareAndEat(tEOL) || builder.compareAndEat(tSEMICOLON)) {
      // line ends and semicolons between statements
    }
  }
}
