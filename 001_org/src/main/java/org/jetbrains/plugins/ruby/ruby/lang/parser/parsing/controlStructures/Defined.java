/*
 * Parses "defined? expr" written without parentheses, keeping the keyword and its expression in
 * one DEFINED_STATEMENT node, or backs out so the caller can try another rule.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.EXPR;

/**
 * kDEFINED expr, as a command; "defined?(x)" is left to the argument rules.
 */
public class Defined implements RubyTokenTypes {
  @NotNull
  public static IElementType parseWithCallArgs(final RBuilder builder) {
    final RMarker start = builder.mark();
    builder.match(kDEFINED);
    // A parenthesised form or a missing expression rolls back to before the keyword, so nothing is
    // consumed and EMPTY_INPUT lets the caller try another rule.
    if (builder.compare(tfLPAREN) || EXPR.parse(builder) == RubyElementTypes.EMPTY_INPUT) {
      start.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    }
    return start.done(RubyElementTypes.DEFINED_STATEMENT);
  }
}
