package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.psi.PsiElement;

/**
 * A line marker provider that draws separator lines between the declarations it allows them for.
 */
public interface RubyLineSeparatorProvider {
  /**
   * Whether the element may get a separator line above it.
   */
  boolean isSeparatorAllowed(PsiElement element);
}
