package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenType;

/**
 * Texts of parse errors. Tokens are shown as written in code where they have one text.
 */
public class ErrorMsg {
  public static final String EXPRESSION_EXPECTED_MESSAGE = RBundle.message("parsing.error.expression.expected");
  public static final String END_OF_STATEMENT_EXPECTED_MESSAGE = RBundle.message("parsing.error.end.of.statement.expected");

  @NotNull
  public static String expected(@NotNull String what) {
    return RBundle.message("parsing.error.expected", what);
  }

  @NotNull
  public static String expected(@NotNull IElementType token) {
    return expected(quoted(token));
  }

  /**
   * The expected set is named by the tokens of it the text might have meant; the builder is the
   * place of the error.
   */
  @NotNull
  public static String expected(@NotNull TokenSet tokens, @NotNull RBuilder builder) {
    final StringBuilder names = new StringBuilder();
    for (IElementType token : tokens.getTypes()) {
      if (names.length() > 0) names.append(", ");
      names.append(quoted(token));
    }
    return expected(names.toString());
  }

  @NotNull
  public static String unexpected(@NotNull IElementType token) {
    return RBundle.message("parsing.error.unexpected", quoted(token));
  }

  private static String quoted(IElementType token) {
    return token instanceof RubyTokenType ? "'" + ((RubyTokenType)token).getRealText() + "'" : token.toString();
  }
}
