/*
 * Parses yield in two shapes, both built as a YIELD_STATEMENT node: parse takes the bare keyword
 * or the keyword with parenthesised arguments, while parseWithCommandArgs takes arguments without
 * parentheses.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PAREN_ARGS;

/**
 * kYIELD | kYIELD paren_args | kYIELD command_args
 */
public class Yield implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kYIELD);
    // Only a tfLPAREN starts arguments here; any other next token leaves "yield" alone as a
    // complete node.
    if (builder.compare(tfLPAREN)) {
      PAREN_ARGS.parse(builder);
    }
    return start.done(RubyElementTypes.YIELD_STATEMENT);
  }

  /**
   * @return COMMAND_CALL for "yield a, b", else EMPTY_INPUT with nothing consumed
   */
  @NotNull
  public static IElementType parseWithCommandArgs(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kYIELD);
    if (CALL_ARGS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      start.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    // The node built is YIELD_STATEMENT, but the caller receives COMMAND_CALL instead of that node
    // type.
    start.done(RubyElementTypes.YIELD_STATEMENT);
    return RubyElementTypes.COMMAND_CALL;
  }
}
