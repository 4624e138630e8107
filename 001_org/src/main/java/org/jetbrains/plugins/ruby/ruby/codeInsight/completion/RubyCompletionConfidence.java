/*
 * Suppresses the completion autopopup when the element at the caret is a Ruby comment token.
 * Otherwise it answers UNSURE and leaves the choice to other confidence providers.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;

public final class RubyCompletionConfidence extends CompletionConfidence {
  @NotNull
  @Override
  public ThreeState shouldSkipAutopopup(@NotNull PsiElement contextElement, @NotNull PsiFile psiFile, int offset) {
    ASTNode node = contextElement.getNode();
    // getNode may return null, and a missing node falls through to UNSURE.
    if (node != null && TokenBNF.tCOMMENTS.contains(node.getElementType())) {
      return ThreeState.YES;
    }
    return ThreeState.UNSURE;
  }
}
