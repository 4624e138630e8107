/*
 * Finds references to a view file by searching for the name of the action method that the file's
 * path maps to. The view can be a Ruby file, an ERb template or a file that Sprockets supports.
 * execute lets only those kinds through and asks ViewsConventions for the action name inside a
 * read action. It then passes that name to the public static searchReferencesFor, which another
 * caller can also use with a name of its own. That method scans the scope for the word and checks
 * each hit against the references at its offset, so plain text matches are dropped. For Sprockets
 * files, comments are scanned too.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ReferenceRange;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RailsDoubleExtFileReferenceSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters params, @NotNull final Processor<PsiReference> consumer) {
    final PsiElement elementToSearch = params.getElementToSearch();
    // This flag is computed once and used twice: here to let a Sprockets file through, and in
    // searchReferencesFor to add comments to the search context.
    final boolean isSprocketsFile = elementToSearch instanceof PsiFile && SprocketsUtil.isSprocketsSupportedFile(elementToSearch.getContainingFile());
    // Views are Ruby files (show.js.rjs) or ERb templates (show.html.erb).
    if (!(elementToSearch instanceof RFile) && !(elementToSearch instanceof ERbFile) && !isSprocketsFile) return true;

    PsiFile fileToSearch = (PsiFile)elementToSearch;
    String actionName = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
      @Nullable
      public String compute() {
        // A file with no virtual file, such as one that exists only in memory, yields a null name,
        // and searchReferencesFor then returns at once.
        VirtualFile virtualFile = fileToSearch.getVirtualFile();
        return virtualFile != null ? ViewsConventions.getActionMethodNameByView(virtualFile) : null;
      }
    });

    return searchReferencesFor(actionName, elementToSearch, params, consumer, isSprocketsFile);
  }

  /**
   * Precondition: a null or empty name returns true without searching, so a caller can pass the
   * result of a lookup that failed.
   */
  public static boolean searchReferencesFor(@Nullable String _name,
                                 final PsiElement elementToSearch,
                                 final ReferencesSearch.SearchParameters params,
                                 final Processor<PsiReference> consumer,
                                 final boolean isSprocketsFile) {
    if (StringUtil.isEmpty(_name)) {
      return true;
    }
    final String name = _name;
    SearchScope scope = ApplicationManager.getApplication().runReadAction(new Computable<SearchScope>() {
      public SearchScope compute() {
        return params.getEffectiveSearchScope();
      }
    });
    // Injected fragments are skipped only for a local scope whose ignore-injected-PSI flag is set.
    final boolean ignoreInjectedPsi = scope instanceof LocalSearchScope && ((LocalSearchScope)scope).isIgnoreInjectedPsi();
    TextOccurenceProcessor processor = new TextOccurenceProcessor() {

      public boolean execute(@NotNull PsiElement element, int offsetInElement) {
        // A language injection host holds injected code, so its hits are dropped when the scope
        // asks to ignore injected PSI.
        if (ignoreInjectedPsi && element instanceof PsiLanguageInjectionHost) return true;
        // Only the first reference that covers the hit offset and resolves to the file is
        // reported, and the consumer's answer is returned, so false stops the word scan.
        for (PsiReference reference : element.getReferences()) {
          if (ReferenceRange.containsOffsetInElement(reference, offsetInElement) && reference.isReferenceTo(elementToSearch)) {
            return consumer.process(reference);
          }
        }
        return true;
      }
    };

    // Code and strings are always searched; Sprockets files add comments, because Sprockets
    // require directives are written in comments.
    int context = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
    if (isSprocketsFile) {
      context |= UsageSearchContext.IN_COMMENTS;
    }

    // The name is already known to be non-empty here, so notNullize changes nothing, and whether
    // case matters comes from the element's language.
    return PsiSearchHelper.SERVICE.getInstance(elementToSearch.getProject()).
      processElementsWithWord(processor, scope, StringUtil.notNullize(name), (short)context, elementToSearch.getLanguage().isCaseSensitive());
  }
}
