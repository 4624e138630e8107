// Stand-in of the host platform: the search for references to an element; the executors registered as
// referencesSearch extensions each contribute theirs.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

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
}
