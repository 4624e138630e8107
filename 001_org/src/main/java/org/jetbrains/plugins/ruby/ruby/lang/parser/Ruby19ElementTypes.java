package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * Node types of syntax that came with Ruby 1.9 and later: "key:" hash keys, block-local variables,
 * "**" arguments, %I/%i symbol lists, ?a strings and lambdas.
 */
public interface Ruby19ElementTypes {
  IElementType ASSOC_KEY = new IElementType("ASSOC_KEY", RubyLanguage.INSTANCE);
  IElementType BLOCK_LOCAL_VARIABLES = new IElementType("BLOCK_LOCAL_VARIABLES", RubyLanguage.INSTANCE);
  IElementType HASH_TO_ARGS = new IElementType("HASH_TO_ARGS", RubyLanguage.INSTANCE);
  IElementType NI_SYMBOLS = new IElementType("NI_SYMBOLS", RubyLanguage.INSTANCE);
  IElementType SYMBOLS = new IElementType("SYMBOLS", RubyLanguage.INSTANCE);
  IElementType ONE_CHARACTER_STRING = new IElementType("ONE_CHARACTER_STRING", RubyLanguage.INSTANCE);
  IElementType LAMBDA = new IElementType("LAMBDA", RubyLanguage.INSTANCE);
  IElementType LAMBDA_CALL = new IElementType("LAMBDA_CALL", RubyLanguage.INSTANCE);
}
