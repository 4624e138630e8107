package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * then : term | kTHEN | term kTHEN -- line ends and ";" are left to the statements that follow.
 */
public class THEN implements RubyTokenTypes {
  public static void parse(RBuilder builder) {
    builder.compareAndEat(tSEMICOLON);
    builder.compareAndEatIgnoreEOL(kTHEN);
  }
}
