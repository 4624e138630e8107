/*
 * Looks for uses of a Ruby container's name written in the opposite naming convention: a
 * camel-case name is also searched in its underscored form, and an underscored name in its
 * camel-case form. The query executor takes a container from the search parameters, reads its name
 * and converts it with NamingConventions. It then scans the code and strings of Ruby files in the
 * search scope for that word. Each hit goes through RubyCodeOccurrenceProcessor, which reports
 * only references to the container to the caller's processor.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyCodeOccurrenceProcessor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsCamelUnderscoreSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
    @Override
    public boolean execute(@NotNull final ReferencesSearch.SearchParameters params, @NotNull final Processor<PsiReference> psiReferenceProcessor) {
        PsiElement elementToSearch = params.getElementToSearch();
        if (!(elementToSearch instanceof RContainer)) {
            // Returning true lets the remaining executors of the reference search go on, so any
            // element other than an RContainer is left to them.
            return true;
        }
        final PsiElement element = params.getElementToSearch();
        // PSI has to be read inside a read action, because executors can run off the event thread.
        String elementName = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
            public String compute() {
                return ((RContainer) element).getName();
            }
        });
        // A null or empty name gives no word to search for.
        if (StringUtil.isEmpty(elementName)) {
            return true;
        }

        // This stays null when the name fits neither convention, and the search then stops at the
        // next check.
        String elementNameWithOtherNamingConvention = null;
        if (NamingConventions.isInCamelCase(elementName)) {
            elementNameWithOtherNamingConvention = NamingConventions.toUnderscoreCase(elementName);
        } else if (NamingConventions.isInUnderscoredCase(elementName)) {
            elementNameWithOtherNamingConvention = NamingConventions.toCamelCase(elementName);
        }
        // If the conversion returns the same text, there is no spelling that differs from the name
        // itself, so nothing more is searched.
        if (elementNameWithOtherNamingConvention == null || elementName.equals(elementNameWithOtherNamingConvention)) {
            return true;
        }

        // The scope is passed as a Computable, so the effective search scope is read only when it
        // is needed.
        SearchScope scope = RubyPsiUtil.getInstance().restrictScopeToRubyFiles(new Computable<SearchScope>() {
            public SearchScope compute() {
                return params.getEffectiveSearchScope();
            }
        });

        // A plain text hit is not yet a usage, so the processor keeps only hits whose references
        // point to the container.
        TextOccurenceProcessor textOccurenceProcessor = new RubyCodeOccurrenceProcessor(element, psiReferenceProcessor);
        // The final true makes the word match case-sensitive, and the result is false only when
        // the consumer asked the search to stop.
        return PsiSearchHelper.SERVICE.getInstance(ApplicationManager.getApplication().runReadAction(new Computable<Project>() {
            public Project compute() {
                return element.getProject();
            }
        })).processElementsWithWord(textOccurenceProcessor, scope, elementNameWithOtherNamingConvention,
                (short) (UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS), true);
    }
}
