package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * then : term | kTHEN | term kTHEN | ':' (Ruby 1.8) -- line ends and ";" are left to the statements
 * that follow.
 */
public class THEN implements RubyTokenTypes {
  public static void parse(RBuilder builder) {
    if (builder.isRuby18enabled() && builder.compareAndEat(tCOLON)) {
      return;
    }
    builder.compareAndEat(tSEMICOLON);
    builder.compareAndEatIgnoreEOL(kTHEN);
  }
}
