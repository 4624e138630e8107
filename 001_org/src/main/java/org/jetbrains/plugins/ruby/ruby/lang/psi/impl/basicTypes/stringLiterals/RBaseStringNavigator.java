package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;

/**
 * Finds the string an element (a string, or a token of its text or quotes) is.
 */
public class RBaseStringNavigator {
  private RBaseStringNavigator() {
  }

  @Nullable
  public static RBaseString getByPsiElement(@NotNull final PsiElement element) {
    if (element instanceof RBaseString) {
      return (RBaseString)element;
    }
    final PsiElement parent = element.getParent();
    return parent instanceof RBaseString ? (RBaseString)parent : null;
  }
}
