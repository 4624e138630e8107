/*
 * Finds copies of a selected Ruby fragment for extract method by narrowing the generic PSI matcher
 * in SimpleDuplicatesFinder. Each candidate must pass canReplace first, then the inherited
 * structural match. If only one element was selected, the match must also form a valid selected
 * expression. Finally, a code fragment is built for the match. Wherever a helper returns a String
 * instead of a result, the candidate is rejected.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.extractMethod;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.extractMethod.AbstractVariableData;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.extractMethod.SimpleMatch;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment.RubyExtractMethodUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RefactoringPsiHelper;

public class RubyDuplicatesFinder extends SimpleDuplicatesFinder {

  /**
   * True when the selection is a single PSI element; matches of such a selection must also form a
   * valid expression.
   */
  private final boolean sameElement;

  public RubyDuplicatesFinder(@NotNull PsiElement first,
                              @NotNull PsiElement last,
                              final AbstractVariableData[] variableDatas) {
    super(first, last, variableDatas, Collections.emptyList());
    sameElement = first == last;
  }

  @Override
  @Nullable
  protected SimpleMatch isDuplicateFragment(@NotNull PsiElement candidate) {
    // Argument nodes and nodes inside the selection are rejected before any structural match is
    // tried.
    if (!canReplace(myReplacement, candidate)) {
      return null;
    }

    SimpleMatch match = super.isDuplicateFragment(candidate);
    if (match != null) {
      // a single selected element must form a valid expression
      if (sameElement) {
        Object expression = RefactoringPsiHelper.getSelectedExpression(myReplacement.getProject(),
            myReplacement.getContainingFile(),
            match.getStartElement(),
            match.getEndElement(),
            false,
            "refactoring.extractMethod");
        // A String result is an error message, so the matched range is not an expression and the
        // candidate is dropped.
        if (expression instanceof String) {
          return null;
        }
      }
  
      // exclude fragments that cannot be extracted
      if (!isExtractable(match)) {
        return null;
      }
    }
    return match;
  }
  
  /**
   * Builds a code fragment for the match's range within its enclosing scope; createCodeFragment
   * reports failure by returning a String message instead of a fragment.
   */
  private static boolean isExtractable(final SimpleMatch match) {
    final ScopeHolder holder = ScopeUtil.findScopeHolder(match.getStartElement());
    assert holder != null;
    final Object object = RubyExtractMethodUtil.createCodeFragment(holder, 
        match.getStartElement(), match.getEndElement());
    return !(object instanceof String);
  }

  @Override
  protected boolean canReplace(PsiElement replacement, PsiElement candidate) {
    // Candidates in an argument position are never offered as duplicates.
    if (candidate instanceof RPsiElement &&
        RArgumentNavigator.getByRPsiElement((RPsiElement) candidate) != null) {
      return false;
    }
    // The ancestor test is non-strict, so the selection itself and anything nested in it are
    // excluded from its own duplicates.
    if (PsiTreeUtil.isAncestor(replacement, candidate, false)) {
      return false;
    }
    return true;
  }
}
