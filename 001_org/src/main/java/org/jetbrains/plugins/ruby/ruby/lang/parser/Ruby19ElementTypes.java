package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

/**
 * Node types of syntax that came with Ruby 1.9 and later: "key:" hash keys, block-local variables,
 * "**" arguments, %I/%i symbol lists, ?a strings and lambdas ("->(x) { }", LAMBDA_CALL).
 */
public interface Ruby19ElementTypes {
  IElementType ASSOC_KEY = plain("ASSOC_KEY");
  IElementType BLOCK_LOCAL_VARIABLES = plain("BLOCK_LOCAL_VARIABLES");
  IElementType HASH_TO_ARGS = plain("HASH_TO_ARGS");
  IElementType NI_SYMBOLS = plain("NI_SYMBOLS");
  IElementType SYMBOLS = plain("SYMBOLS");
  IElementType ONE_CHARACTER_STRING = plain("ONE_CHARACTER_STRING");
  IElementType LAMBDA_CALL = plain("LAMBDA_CALL");

  /**
   * A node type whose elements get the plain Ruby PSI element.
   */
  private static IElementType plain(String name) {
    return new RubyElementType(name, null, null);
  }
}
