/*
 * Parses a Ruby return statement from the return keyword onward. A left brace right after the
 * keyword makes the arguments a hash-like list; otherwise call arguments are parsed, optionally
 * wrapped in parentheses. When no arguments follow, the marker is rolled back to before the
 * keyword and EMPTY_INPUT is returned, so a bare return leaves the builder untouched.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assocs.ASSOCS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.commands.CALL_ARGS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

public class Return implements RubyTokenTypes {

  @NotNull
  public static IElementType parseWithCallArgs(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kRETURN);
    // The brace branch wraps the associations in LIST_OF_EXPRESSIONS and never reaches
    // call-argument parsing.
    if (builder.compare(tfLBRACE)) {
      final RMarker list = builder.mark();
      ASSOCS.parse(builder, tfLBRACE);
      list.done(RubyElementTypes.LIST_OF_EXPRESSIONS);
      start.done(RubyElementTypes.RETURN_STATEMENT);
      return RubyElementTypes.RETURN_STATEMENT;
    }
    final boolean use_parens = builder.compareAndEat(tfLPAREN);
    final IElementType elementType = CALL_ARGS.parse(builder);
    if (elementType == RubyElementTypes.EMPTY_INPUT) {
      start.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    if (use_parens) {
      builder.matchIgnoreEOL(tRPAREN);
    }
      start.done(RubyElementTypes.RETURN_STATEMENT);
      return RubyElementTypes.RETURN_STATEMENT;
  }
}
