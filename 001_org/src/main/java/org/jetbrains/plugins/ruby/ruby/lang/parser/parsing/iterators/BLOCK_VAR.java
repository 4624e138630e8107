/*
 * Holds the item parser for the block-local names after ";" in block parameters.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

/**
 * Block variables; the block-local ones after ";" in "|a; b, c|" are plain names.
 */
class BLOCK_VAR {
  static final ParsingMethod LOCALS_PARSING_METHOD = new ParsingMethod() {
    @NotNull
    public IElementType parse(RBuilder builder) {
      // parseSingleToken gives null when it finds no identifier; this maps that to EMPTY_INPUT so
      // the @NotNull result follows the empty-input convention of the other parsers.
      final IElementType result = builder.parseSingleToken(RubyTokenTypes.tIDENTIFIER, RubyElementTypes.IDENTIFIER);
      return result != null ? result : RubyElementTypes.EMPTY_INPUT;
    }
  };
}
