/*
 * Static helpers that find the symbol a PSI element belongs to, returning null when there is none.
 * An element counts only if it is exactly the symbol's content, not any other child of it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class RSymbolNavigator {

  private RSymbolNavigator() {
  }

  @Nullable
  public static RSymbol getSymbolByObject(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RSymbol && ((RSymbol) parent).getContent() == element) {
      return (RSymbol) parent;
    }

    return null;
  }

  @Nullable
  public static RSymbol getSymbolByObjectOrStringContent(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    // For an element inside a string literal, as in a quoted symbol, the literal itself must be
    // the symbol's content. Otherwise the element is tested directly.
    if (parent instanceof RStringLiteral) {
      return getSymbolByObject(parent);
    }

    return getSymbolByObject(element);
  }

}
