package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Helpers over Ruby syntax trees.
 */
public class RubyPsiUtil {
  private static final RubyPsiUtil INSTANCE = new RubyPsiUtil();

  private RubyPsiUtil() {
  }

  public static RubyPsiUtil getInstance() {
    return INSTANCE;
  }

  /**
   * @return the statement the element is part of (the element itself if it is one): the ancestor
   *         whose parent is a compound statement; null outside of statements
   */
  @Nullable
  public RPsiElement getStatement(@Nullable PsiElement element) {
    PsiElement current = element;
    while (current != null && !(current instanceof PsiFile)) {
      final PsiElement parent = current.getParent();
      if (parent != null && parent.getNode() != null &&
          parent.getNode().getElementType() == RubyElementTypes.COMPOUND_STATEMENT) {
        return current instanceof RPsiElement ? (RPsiElement)current : null;
      }
      current = parent;
    }
    return null;
  }

  /**
   * @return the Ruby version of the element's file, the default one for other elements
   */
  @NotNull
  public LanguageLevel getLanguageLevel(@Nullable PsiElement element) {
    final LanguageLevel level = element instanceof RPsiElement ? ((RPsiElement)element).getLanguageLevel() : null;
    return level != null ? level : LanguageLevel.DEFAULT;
  }
}
