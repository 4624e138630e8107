package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * trailer : opt_nl | ',' -- what may end a list before its closing bracket.
 */
public class TRAILER implements RubyTokenTypes {
  public static void parse(RBuilder builder) {
    builder.compareAndEat(tCOMMA);
  }
}
