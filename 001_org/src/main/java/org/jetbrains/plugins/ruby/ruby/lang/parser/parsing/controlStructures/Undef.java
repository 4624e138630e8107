/*
 * Parses an undef statement. After the keyword, a comma-separated list of names is collected into
 * LIST_OF_EXPRESSIONS, and each entry is read as a method name or, failing that, a symbol. The
 * statement node is closed as UNDEF_STATEMENT even when the list is empty, with an error left in
 * the tree at that point.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.SYMBOL;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method.FNAME;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class Undef implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kUNDEF);
    if (parseUndefList(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    start.done(RubyElementTypes.UNDEF_STATEMENT);
    return RubyElementTypes.UNDEF_STATEMENT;
  }

  @NotNull
  public static IElementType parseUndefList(final RBuilder builder) {
    final RMarker list = builder.mark();
    // When zero names are parsed, an error is recorded but the list marker is still closed, so the
    // tree always gets a balanced list node.
    if (ListParsingUtil.parseCommaDelimitedExpressions(builder, nameParser) == 0) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }

    list.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
    return RubyElementTypes.LIST_OF_EXPRESSIONS;
  }

  // Parses a method name, falling back to a symbol
  private static final ParsingMethod nameParser = new ParsingMethod() {
    @Override
    @NotNull
    public IElementType parse(final RBuilder builder) {
      // FNAME is tried first. SYMBOL is consulted only when FNAME returns EMPTY_INPUT, and
      // SYMBOL's result, possibly EMPTY_INPUT too, is what the list utility receives.
      final IElementType nameElementType = FNAME.parse(builder);
      if (nameElementType != RubyElementTypes.EMPTY_INPUT) return nameElementType;
      return SYMBOL.parse(builder);
    }
  };

}
