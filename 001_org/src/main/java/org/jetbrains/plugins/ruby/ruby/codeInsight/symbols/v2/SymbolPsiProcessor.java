package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.util.Processor;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * Takes the children of a symbol as they are found in its declarations; returning false stops the
 * walk.
 */
public interface SymbolPsiProcessor extends Processor<Symbol> {
  /**
   * The only name the walk is after, null for every name.
   */
  @Nullable
  String getName();
}
