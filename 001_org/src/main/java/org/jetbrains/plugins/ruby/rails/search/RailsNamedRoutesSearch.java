/*
 * Finds uses of a Rails named route's URL and path helpers, starting from the call in a routes
 * file that declares the route. The executor goes on only for a call that sits in a routes file of
 * its own module. It then asks that module's RouteParser for the named routes, and for each route
 * declared by this very call it searches the Ruby files in scope for two words. For a route named
 * users, those words are users_url and users_path. Hits go through RubyCodeOccurrenceProcessor,
 * which reports only references to the call.
 */
package org.jetbrains.plugins.ruby.rails.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.routes.RouteParser;
import org.jetbrains.plugins.ruby.rails.routes.RoutesUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.search.RubyCodeOccurrenceProcessor;

public class RailsNamedRoutesSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
    @Override
    public boolean execute(@NotNull final ReferencesSearch.SearchParameters params, @NotNull final Processor<PsiReference> psiReferenceProcessor) {
        PsiElement elementToSearch = params.getElementToSearch();
        // Routes are declared by method calls, so any other element is left to the other
        // executors.
        if (!(elementToSearch instanceof RCall)) {
            return true;
        }
        final PsiElement element = params.getElementToSearch();
        Module module = ApplicationManager.getApplication().runReadAction(new Computable<Module>() {
            public Module compute() {
                return ModuleUtilCore.findModuleForPsiElement(element);
            }
        });
        // Both the routes-file check and RouteParser are per module, so an element outside any
        // module cannot be resolved to a route.
        if (module == null) {
            return true;
        }

        // Only a call that sits in a routes file of this same module can declare a route.
        if (!isInRoutesFile(element, module)) {
            return true;
        }

        SearchScope scope = RubyPsiUtil.getInstance().restrictScopeToRubyFiles(new Computable<SearchScope>() {
            public SearchScope compute() {
                return params.getEffectiveSearchScope();
            }
        });

        TextOccurenceProcessor textOccurenceProcessor = new RubyCodeOccurrenceProcessor(element, psiReferenceProcessor);
        // Helper names show up in code, and also in strings, so both contexts are scanned.
        int searchContext = UsageSearchContext.IN_CODE | UsageSearchContext.IN_STRINGS;
        boolean result = true;
        final RouteParser routeParser = RouteParser.getInstance(module);
        for (String routeName : routeParser.getNamedRoutes()) {
            // This is an identity comparison, so a route counts only when the parser's declaration
            // is this exact PSI element, not an equal copy.
            if (routeParser.getDeclaration(routeName) == element) {
                final PsiSearchHelper psiSearchHelper = PsiSearchHelper.SERVICE.getInstance(element.getProject());
                // &= does not short-circuit, so the _path search below still runs after a search
                // that returned false, and result then stays false.
                result &= psiSearchHelper.processElementsWithWord(textOccurenceProcessor, scope, routeName + "_url", (short)searchContext, true);
                result &= psiSearchHelper.processElementsWithWord(textOccurenceProcessor, scope, routeName + "_path", (short)searchContext, true);
            }
        }

        return result;
    }

    /**
     * Looks at the PSI under a read action; a missing file or virtual file gives false.
     */
    private static boolean isInRoutesFile(@NotNull final PsiElement element, @NotNull final Module module) {
        return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
            public Boolean compute() {
                final PsiFile containingFile = element.getContainingFile();
                final VirtualFile virtualFile = containingFile != null ? containingFile.getVirtualFile() : null;
                // The module check makes sure the file belongs to the same module whose
                // RouteParser execute asks, so routes are looked up in the right module.
                return virtualFile != null && RoutesUtil.isInRoutesFile(virtualFile) && ModuleUtilCore.findModuleForFile(virtualFile, module.getProject()) == module;
            }
        });
    }
}
