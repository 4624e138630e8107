// Stand-in of the host platform: the search for references to an element; the executors registered as
// referencesSearch extensions each contribute theirs.
package com.intellij.psi.search.searches;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.CollectionQuery;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public class ReferencesSearch {
    public static class SearchParameters {
        private final PsiElement myElementToSearch;
        private final SearchScope myScope;
        private final boolean myIgnoreAccessScope;

        public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
            myElementToSearch = elementToSearch;
            myScope = scope;
            myIgnoreAccessScope = ignoreAccessScope;
        }

        public PsiElement getElementToSearch() {
            return myElementToSearch;
        }

        public Project getProject() {
            return myElementToSearch.getProject();
        }

        /** The scope asked for, or the whole project's when none was given. */
        public SearchScope getEffectiveSearchScope() {
            return myScope != null ? myScope : GlobalSearchScope.allScope(getProject());
        }
    }

    /** The references to the element in the whole project, as every registered referencesSearch executor finds them. */
    @SuppressWarnings("unchecked")
    public static Query<PsiReference> search(PsiElement element) {
        final SearchParameters parameters = new SearchParameters(element, null, false);
        final List<PsiReference> result = new ArrayList<PsiReference>();
        for (Object executor : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.referencesSearch")) {
            if (!((QueryExecutor<PsiReference, SearchParameters>) executor).execute(parameters, reference -> {
                result.add(reference);
                return true;
            })) {
                break;
            }
        }
        return new CollectionQuery<PsiReference>(result);
    }
}
