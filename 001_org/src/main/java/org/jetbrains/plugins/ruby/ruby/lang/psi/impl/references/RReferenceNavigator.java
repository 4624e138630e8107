package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Finds the reference (receiver.value, receiver::value) an element is a part of.
 */
public class RReferenceNavigator {
  private RReferenceNavigator() {
  }

  /**
   * @return the reference whose receiver the element is
   */
  @Nullable
  public static RReference getReferenceByLeftPart(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RReference && ((RReference)parent).getReceiver() == element) {
      return (RReference)parent;
    }
    return null;
  }

  /**
   * @return the reference whose value the element is
   */
  @Nullable
  public static RReference getReferenceByRightPart(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RReference && ((RReference)parent).getValue() == element) {
      return (RReference)parent;
    }
    return null;
  }
}
