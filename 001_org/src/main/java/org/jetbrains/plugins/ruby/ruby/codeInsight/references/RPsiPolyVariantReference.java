package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.NotNull;

/**
 * A reference of Ruby code, resolved through the symbol tree.
 */
public interface RPsiPolyVariantReference extends PsiPolyVariantReference {
  /**
   * @return the symbol the reference stands for; {@link SymbolResolveResult#EMPTY_RESULT} when none
   */
  @NotNull
  SymbolResolveResult resolveToSymbol();
}
