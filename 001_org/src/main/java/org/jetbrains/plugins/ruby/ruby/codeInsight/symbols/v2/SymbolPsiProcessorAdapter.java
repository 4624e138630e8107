package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * A walk over every name that passes by all it meets; subclasses take up what they are after.
 */
public class SymbolPsiProcessorAdapter implements SymbolPsiProcessor {
  @Nullable
  public String getName() {
    return null;
  }

  public boolean process(final Symbol symbol) {
    return true;
  }
}
