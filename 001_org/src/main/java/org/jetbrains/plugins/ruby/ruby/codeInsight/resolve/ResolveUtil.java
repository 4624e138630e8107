package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Resolving references of Ruby code to symbols.
 */
public class ResolveUtil {
  private ResolveUtil() {
  }

  /**
   * @return the symbol of the class, module or method the reference resolves to; null for no
   * reference or when it resolves to nothing else (the reference caches its own resolve result)
   */
  @Nullable
  public static Symbol resolveToSymbolWithCaching(@Nullable final PsiReference reference) {
    if (reference == null) return null;
    final PsiElement element = reference.resolve();
    return element instanceof RContainer ? SymbolUtil.getSymbolByContainer((RContainer) element) : null;
  }
}
