package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * do : term | kDO_COND -- after the condition of while, until and for.
 */
class DO implements RubyTokenTypes {
  static void parse(RBuilder builder) {
    if (!builder.compareAndEat(kDO_COND)) {
      builder.compareAndEat(kDO);
    }
  }
}
