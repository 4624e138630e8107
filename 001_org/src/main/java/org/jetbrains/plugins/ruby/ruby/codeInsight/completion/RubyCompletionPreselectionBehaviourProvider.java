/*
 * Preselects the first completion suggestion only when the language at the caret offset is not
 * Ruby, so no item is preselected inside Ruby code.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionPreselectionBehaviourProvider;
import com.intellij.lang.Language;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class RubyCompletionPreselectionBehaviourProvider extends CompletionPreselectionBehaviourProvider {
  @Override
  public boolean shouldPreselectFirstSuggestion(@NotNull CompletionParameters parameters) {
    // The language is taken at the offset rather than from the file, so a file that mixes
    // languages answers by position.
    Language languageAtOffset = PsiUtilCore.getLanguageAtOffset(parameters.getPosition().getContainingFile(), parameters.getOffset());
    return languageAtOffset != RubyLanguage.INSTANCE;
  }
}
