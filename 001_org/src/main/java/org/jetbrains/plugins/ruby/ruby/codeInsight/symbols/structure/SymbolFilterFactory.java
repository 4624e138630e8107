/*
 * Holds shared SymbolFilter constants; the private constructor prevents instances.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;

/**
 * Filters shared by lookups.
 */
public class SymbolFilterFactory {
  private SymbolFilterFactory() {
  }

  /**
   * Keeps every symbol.
   */
  public static final SymbolFilter EMPTY_FILTER = new SymbolFilter() {
    // Accepting everything makes this filter the same as no filtering.
    public boolean accept(@NotNull final Symbol symbol) {
      return true;
    }
  };
}
