/*
 * A placeholder list of expressions with no elements, standing in as the default value where an
 * element has no real list. It keeps the element it was built with and sends container and
 * language level queries to it. getParent returns that same element, so walks up the tree continue
 * from it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.FakePsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Represents value by default for list of expressions.
 */
public class REmptyListOfExpressionsImpl extends FakePsiElement implements RListOfExpressions {
  private final RPsiElement parentElement;

  public REmptyListOfExpressionsImpl(RPsiElement parentElement) {
    this.parentElement = parentElement;
  }

  @Override
  @NotNull
  public List<RPsiElement> getElements() {
    return Collections.emptyList();
  }

  /**
   * Returns null for every index, since there are no elements.
   */
  @Override
  public @Nullable RPsiElement getElement(int i) {
    return null;
  }

  @Override
  public @Nullable RContainer getParentContainer() {
    return parentElement.getParentContainer();
  }

  @Override
  public @Nullable LanguageLevel getLanguageLevel() {
    return parentElement.getLanguageLevel();
  }

  /**
   * No reference can resolve from an empty list, with or without blocks.
   */
  @Override
  public @Nullable PsiReference getReferenceEx(boolean includeBlocks) {
    return null;
  }

  @Override
  public PsiElement getParent() {
    return parentElement;
  }
}
