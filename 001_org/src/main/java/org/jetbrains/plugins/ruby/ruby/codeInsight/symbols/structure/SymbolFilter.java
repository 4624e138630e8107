package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the symbols a lookup keeps.
 */
public interface SymbolFilter {
  boolean accept(@NotNull Symbol symbol);
}
