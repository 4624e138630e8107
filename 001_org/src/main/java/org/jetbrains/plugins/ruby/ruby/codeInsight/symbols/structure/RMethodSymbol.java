package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

/**
 * The symbol of a method, with who may call it.
 */
public interface RMethodSymbol extends Symbol {
  @NotNull
  Visibility getVisibility();

  /**
   * Whether the method is made up by the IDE rather than declared (visibility is not checked then).
   */
  boolean isSynthetic();
}
