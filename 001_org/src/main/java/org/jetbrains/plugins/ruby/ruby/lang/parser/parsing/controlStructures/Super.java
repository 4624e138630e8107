/*
 * Parses super with its arguments into a CALL node. The return value is FUNCTION_CALL when
 * parentheses opened the arguments and COMMAND_CALL otherwise.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class Super implements RubyTokenTypes {
  @NotNull
  public static IElementType parseWithCommandArgs(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kSUPER);

    final boolean lparen = builder.compareAndEat(tfLPAREN);
    final IElementType elementType = CALL_ARGS.parse(builder);
    if (elementType == RubyElementTypes.EMPTY_INPUT) {
      // For super() an empty LIST_OF_EXPRESSIONS is still recorded so the call keeps an argument
      // list. For a bare super the whole parse is rolled back and EMPTY_INPUT is returned.
      if (lparen) {
        final RMarker list = builder.mark();
        list.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
        builder.matchIgnoreEOL(tRPAREN);
        start.done(RubyStubElementTypes.CALL);
        return RubyElementTypes.FUNCTION_CALL;
      }
      start.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    // A right parenthesis is matched only when a left one was eaten, so unparenthesized arguments
    // leave a following paren alone.
    if (lparen) {
      builder.matchIgnoreEOL(tRPAREN);
    }
    start.done(RubyStubElementTypes.CALL);
    return lparen ? RubyElementTypes.FUNCTION_CALL : RubyElementTypes.COMMAND_CALL;
  }
}
