package org.jetbrains.plugins.ruby.ruby.lang.parser;

import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RWordsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RHashToArgumentsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19.RAssocKeyImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19.RLambdaCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19.controlStructures.RBlockLocalVariablesImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

/**
 * Node types of syntax that came with Ruby 1.9 and later: "key:" hash keys, block-local variables,
 * "**" arguments, %I/%i symbol lists, ?a strings and lambdas ("->(x) { }", LAMBDA_CALL).
 */
public interface Ruby19ElementTypes {
  IElementType ASSOC_KEY = new RubyElementType("ASSOC_KEY", RAssocKeyImpl.class);
  IElementType BLOCK_LOCAL_VARIABLES = new RubyElementType("BLOCK_LOCAL_VARIABLES", RBlockLocalVariablesImpl.class);
  IElementType HASH_TO_ARGS = new RubyElementType("HASH_TO_ARGS", RHashToArgumentsImpl.class);
  IElementType NI_SYMBOLS = new RubyElementType("NI_SYMBOLS", RWordsImpl.class);
  IElementType SYMBOLS = new RubyElementType("SYMBOLS", RWordsImpl.class);
  IElementType ONE_CHARACTER_STRING = plain("ONE_CHARACTER_STRING");
  IElementType LAMBDA_CALL = new RubyElementType("LAMBDA_CALL", RLambdaCallImpl.class);

  /**
   * A node type whose elements get the plain Ruby PSI element.
   */
  private static IElementType plain(String name) {
    return new RubyElementType(name, null, null);
  }
}
