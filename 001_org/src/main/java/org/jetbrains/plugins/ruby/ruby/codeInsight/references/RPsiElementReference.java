/*
 * A reference that always resolves to the element it wraps. Its range starts at the shift between
 * the element's current and original text offsets and ends at the element's text length. Rename
 * and bind do nothing and return null, and there are no completion variants.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

/**
 * Just a reference which returns always the same element.
 */
public class RPsiElementReference implements PsiReference {
  /**
   * The element serves both as the reference's source and as its only resolve target.
   */
  private final PsiElement element;
  /**
   * Computed once in the constructor, so later edits to the element do not move it.
   */
  private final TextRange rangeInElement;

  public RPsiElementReference(PsiElement element) {
    this.element = element;
    // The range start is the shift between the current and original text offsets. For example,
    // offsets 12 and 10 with length 4 give (2, 4).
    int i = this.element.getTextOffset() - RubyPsiUtil.getInstance().getOriginalTextOffset(this.element);
    this.rangeInElement = new TextRange(i, this.element.getTextLength());
  }

  public PsiElement getElement() {
    return element;
  }

  public TextRange getRangeInElement() {
    return rangeInElement;
  }

  @Nullable
  public PsiElement resolve() {
    return element;
  }

  @NotNull
  public String getCanonicalText() {
    // Cuts the element's text by the range; a range of (0, 4) over "self" gives "self".
    return rangeInElement.substring(element.getText());
  }

  @Nullable
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    return null;
  }

  @Nullable
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return null;
  }

  public boolean isReferenceTo(PsiElement element) {
    // An identity check, so an equal but distinct PSI element does not count as a match.
    return element == this.element;
  }

  @NotNull
  public Object[] getVariants() {
    // Empty, so completion offers nothing at this reference.
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  public boolean isSoft() {
    return false;
  }
}
