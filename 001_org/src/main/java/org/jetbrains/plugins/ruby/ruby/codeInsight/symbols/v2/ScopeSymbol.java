package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * A symbol that opens a namespace (a class or module), known by its fully qualified path.
 */
public interface ScopeSymbol extends Symbol {
  /**
   * The path of names from the top, "A::B" giving [A, B].
   */
  @NotNull
  List<String> getFQN();

  /**
   * Whether a reference with this path, written inside the symbol, names the symbol itself.
   */
  boolean isInnerReferenceToMe(@NotNull List<String> reference);
}
