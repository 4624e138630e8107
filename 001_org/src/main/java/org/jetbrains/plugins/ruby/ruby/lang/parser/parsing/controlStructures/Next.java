/*
 * Parses "next" followed by arguments, such as "next a, b", into a NEXT_STATEMENT node holding the
 * keyword and its arguments.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * NEXT call_args; without arguments the keyword is rolled back and parsed as a primary.
 */
public class Next implements RubyTokenTypes {
  @NotNull
  public static IElementType parseWithCallArgs(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kNEXT);
    // With no arguments the parse rolls back to before the keyword and returns EMPTY_INPUT,
    // leaving a bare "next" for PRIMARY, which makes it a single-token NEXT_STATEMENT.
    if (CALL_ARGS.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      start.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    return start.done(RubyElementTypes.NEXT_STATEMENT);
  }
}
