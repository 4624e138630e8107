/*
 * Finds usages of a Rails partial view file by searching Ruby files for the partial's bare name.
 * The file name is read under a read action and cut down to the text between its first character
 * and its first dot. That text is then looked up as a word through the platform search helper.
 * Each hit goes to a RubyCodeOccurrenceProcessor that reports to the caller's consumer. Returning
 * true lets other searchers carry on for elements this one ignores.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsPartialView;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyCodeOccurrenceProcessor;

public class RailsPartialViewReferenceSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {

  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters params,
                         @NotNull final Processor<PsiReference> consumer) {
    final PsiElement element = params.getElementToSearch();
    // PSI is read inside a read action; the name is non-null only when the element is a file that
    // RailsPartialView recognises as a partial.
    final String fileName = ApplicationManager.getApplication().runReadAction(new NullableComputable<String>() {
      @Override
      @Nullable
      public String compute() {
        if (element instanceof PsiFile && RailsPartialView.fromFile((PsiFile)element) != null) {
          return ((PsiFile)element).getName();
        }
        return null;
      }
    });

    // A null name means the element is not a partial, so nothing is reported and the search goes
    // on.
    if (fileName == null) {
      return true;
    }
    // Drops the first character and cuts at the first dot: "_form.html.erb" gives "form.html.erb",
    // then the search name "form".
    final String viewNameWithExt = fileName.substring(1);
    final int extPos = viewNameWithExt.indexOf('.');
    if (extPos == -1) {
      return true;
    }
    final String searchName = viewNameWithExt.substring(0, extPos);
    final SearchScope searchScope = RubyPsiUtil.getInstance().restrictScopeToRubyFiles(new Computable<SearchScope>() {
      @Override
      public SearchScope compute() {
        return params.getEffectiveSearchScope();
      }
    });
    final RubyCodeOccurrenceProcessor processor = new RubyCodeOccurrenceProcessor(element, consumer);
    // The helper's result is passed back, so a consumer that asks to stop also stops the whole
    // query.
    return PsiSearchHelper.SERVICE.getInstance(element.getProject()).processElementsWithWord(processor, searchScope, searchName,
                                                                                             (short) 5, true);
  }
}
