package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * The type of the instances (or of the class itself) of a class or module of the symbol tree.
 */
public interface RSymbolType extends RType {
  /**
   * The class or module the type is of.
   */
  @NotNull
  Symbol getSymbol();

  /**
   * Whether the type is of the instances or of the class itself, and which visibility it sees.
   */
  Context getContext();
}
