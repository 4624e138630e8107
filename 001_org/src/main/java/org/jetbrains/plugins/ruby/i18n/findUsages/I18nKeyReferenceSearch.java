/*
 * Reference search for translation keys. Elements that are not translation elements are left to
 * other executors. For translation elements it reads the key text inside a read action, then
 * searches the effective scope for that word. Each occurrence goes to a
 * RubyCodeOccurrenceProcessor built around the key element, which reports matches to the consumer.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyCodeOccurrenceProcessor;

public class I18nKeyReferenceSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  public boolean execute(@NotNull ReferencesSearch.SearchParameters params, @NotNull final Processor<PsiReference> consumer) {
    final PsiElement element = params.getElementToSearch();

    // Returning true means "continue", so other executors still run for this element.
    if (!I18nUtil.isTranslationElement(element)) return true;

    final String key = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
      public String compute() {
        return I18nUtil.getKeyText(element);
      }
    });

    final RubyCodeOccurrenceProcessor processor = new RubyCodeOccurrenceProcessor(I18nUtil.getKeyElement(element), consumer); 
    final PsiSearchHelper helper = PsiSearchHelper.SERVICE.getInstance(element.getProject());
    // The helper's result is returned directly, so a consumer that stops the search also stops
    // this executor; true asks for a case-sensitive word match.
    return helper.processElementsWithWord(processor, params.getEffectiveSearchScope(), key, (short) 5, true);
  }
}
