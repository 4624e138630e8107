package org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenType;

/**
 * Tokens of syntax that came with Ruby 1.9 and later: "**" of a keyword splat, ?a character
 * literals, %I/%i symbol lists, the stabby lambda "->" and __ENCODING__.
 */
public interface Ruby19TokenTypes {
  IElementType tDOUBLE_STAR = new RubyTokenType("**");
  IElementType tONE_CHARACTER_STRING = new RubyTokenType("tONE_CHARACTER_STRING");
  IElementType tSYMBOLS_BEG = new RubyTokenType("tSYMBOLS_BEG");
  IElementType tQSYMBOLS_BEG = new RubyTokenType("tQSYMBOLS_BEG");
  IElementType tSYMBOLS_END = new RubyTokenType("tSYMBOLS_END");
  IElementType tLAMBDA = new RubyTokenType("->");
  IElementType k__ENCODING__ = new RubyTokenType("__ENCODING__", "__ENCODING__");
}
