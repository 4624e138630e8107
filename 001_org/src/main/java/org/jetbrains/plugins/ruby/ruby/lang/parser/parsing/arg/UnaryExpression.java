package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;

/**
 * arg : tUMINUS arg | tUPLUS arg | '!' arg | '~' arg | primary
 */
class UnaryExpression implements RubyTokenTypes {
  private static final TokenSet UNARY = TokenSet.create(tUMINUS, tUPLUS, tEXCLAMATION, tTILDE);

  @NotNull
  static IElementType parse(RBuilder builder) {
    if (!builder.compare(UNARY)) {
      return PRIMARY.parse(builder);
    }
    final RMarker marker = builder.mark();
    final IElementType type = builder.compare(tEXCLAMATION) ? RubyElementTypes.BOOL_NEGATION : RubyElementTypes.UNARY_EXPRESSION;
    builder.advanceLexer();
    if (parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
    }
    return marker.done(type);
  }
}
