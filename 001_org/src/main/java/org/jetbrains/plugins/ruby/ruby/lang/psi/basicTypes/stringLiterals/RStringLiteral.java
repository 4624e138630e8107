package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;

/**
 * A string-like literal: string, heredoc body, regexp, word list.
 */
public interface RStringLiteral extends RLiteral {
  /**
   * @return whether the literal holds #{...} or #@variable parts
   */
  boolean hasExpressionSubstitutions();

  /**
   * @return the text between the delimiters
   */
  @NotNull
  String getContent();

  /**
   * @return the elements of the text between the delimiters
   */
  @NotNull
  List<PsiElement> getPsiContent();
}
