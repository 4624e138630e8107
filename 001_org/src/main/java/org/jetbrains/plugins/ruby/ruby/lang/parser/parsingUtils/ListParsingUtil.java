package org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * Parses lists "element, element, ..."; line breaks may follow each comma.
 */
public class ListParsingUtil {
  /**
   * @return the number of elements parsed; 0 when the first element is missing
   */
  public static int parseCommaDelimitedExpressions(@NotNull RBuilder builder, @NotNull ParsingMethod method) {
    return parseCommaDelimitedExpressions(builder, method, false);
  }

  /**
   * @param allowLastComma whether a comma may end the list, as in "foo(a, b,)"; else an element
   *                       is reported missing after it
   */
  public static int parseCommaDelimitedExpressions(@NotNull RBuilder builder, @NotNull ParsingMethod method,
                                                   boolean allowLastComma) {
    if (method.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      return 0;
    }
    return 1 + parseRest(builder, method, allowLastComma);
  }

  /**
   * Goes on with a list whose first element, leadExpr, was parsed already.
   */
  public static int parseCommaDelimitedExpressionWithLeadExpr(@NotNull RBuilder builder,
                                                              @NotNull IElementType leadExpr,
                                                              @NotNull ParsingMethod method,
                                                              boolean allowLastComma) {
    if (leadExpr == RubyElementTypes.EMPTY_INPUT) {
      return parseCommaDelimitedExpressions(builder, method, allowLastComma);
    }
    return 1 + parseRest(builder, method, allowLastComma);
  }

  private static int parseRest(RBuilder builder, ParsingMethod method, boolean allowLastComma) {
    int count = 0;
    while (builder.compareAndEat(RubyTokenTypes.tCOMMA)) {
      builder.passEOLs();
      if (method.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
        if (!allowLastComma) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
        break;
      }
      count++;
    }
    return count;
  }
}
