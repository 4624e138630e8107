package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * :name, :"string", :@variable
 */
public interface RSymbol extends RExpression, PsiNamedElement {
  /**
   * @return what follows the colon
   */
  @Nullable
  PsiElement getContent();

  /**
   * @return the symbol's name without the colon and quotes: foo for :foo and :"foo"
   */
  String getValue();
}
