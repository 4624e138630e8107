/*
 * Finds uses of the plural form of a Rails model's name for a Ruby class that gives a model. The
 * search runs only if the class belongs to a module whose InflectorService can pluralize. The
 * singular name, taken from the model under a read action, is pluralized by the inflector. Then
 * the code and strings of Ruby files in scope are scanned for that word, and
 * RubyCodeOccurrenceProcessor passes on only the references that point to the class.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Computable;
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
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyCodeOccurrenceProcessor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RailsModelNamePluralSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {

    @Override
    public boolean execute(@NotNull final ReferencesSearch.SearchParameters params, @NotNull final Processor<PsiReference> psiReferenceProcessor) {
        PsiElement elementToSearch = params.getElementToSearch();
        // Only Ruby classes can give a Rails model, so this executor returns true for anything
        // else and lets the other executors go on.
        if (!(elementToSearch instanceof RClass)) {
            return true;
        }
        final PsiElement element = params.getElementToSearch();
        Module module = ApplicationManager.getApplication().runReadAction(new Computable<Module>() {
            public Module compute() {
                return ModuleUtilCore.findModuleForPsiElement(element);
            }
        });
        // A class outside any module has no InflectorService to ask, so it gets no plural search.
        if (module == null) {
            return true;
        }

        InflectorService inflectorService = InflectorService.getInstance(module);
        // Pluralizing depends on the module's inflector, so without one the search is skipped
        // rather than guessing a plural.
        if (!inflectorService.isInflectorAvailable()) {
            return true;
        }
        final RClass classToSearch = (RClass) elementToSearch;
        // The name comes from the Rails model built from the class, not from the class itself, and is
        // pluralized in its underscored form as code writes it (LineItem: line_items). A class that
        // gives no model yields null here.
        String elementPluralNameForInflector = ApplicationManager.getApplication().runReadAction(new Computable<String>() {
            @Nullable
            public String compute() {
                final RailsModel model = RailsModel.fromClass(classToSearch);
                return model != null ? NamingConventions.toUnderscoreCase(model.getName()) : null;
            }
        });
        // pluralize is also given null when the class gives no model; whenever the result is null,
        // the search ends here.
        String elementPluralName = inflectorService.pluralize(elementPluralNameForInflector);
        if (elementPluralName == null) {
            return true;
        }

        // The scope is read lazily and narrowed to Ruby files, because the plural name is looked
        // for only in Ruby code and strings.
        SearchScope scope = RubyPsiUtil.getInstance().restrictScopeToRubyFiles(new Computable<SearchScope>() {
            public SearchScope compute() {
                return params.getEffectiveSearchScope();
            }
        });

        TextOccurenceProcessor textOccurenceProcessor = new RubyCodeOccurrenceProcessor(element, psiReferenceProcessor);
        // The project comes from the parameters here, and the final true makes the match on the
        // plural word case-sensitive.
        return PsiSearchHelper.SERVICE.getInstance(params.getProject()).processElementsWithWord(textOccurenceProcessor, scope, elementPluralName,
                (short) (UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS), true);
    }
}
