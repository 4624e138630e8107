package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * An element of a Ruby syntax tree.
 */
public interface RPsiElement extends PsiElement, NavigationItem {
  RPsiElement[] EMPTY_ARRAY = new RPsiElement[0];

  /**
   * @return the class, module, method or file this element is in
   */
  @Nullable
  RContainer getParentContainer();

  /**
   * @return the Ruby version the element's file is written for
   */
  @Nullable
  LanguageLevel getLanguageLevel();

  /**
   * @param b ignored by plain elements
   * @return the element's reference
   */
  @Nullable
  PsiReference getReferenceEx(boolean b);
}
