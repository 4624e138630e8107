// Stand-in of the host platform: what a find usages run looks in.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

public class FindUsagesOptions {
    public SearchScope searchScope;

    public FindUsagesOptions(Project project) {
        searchScope = GlobalSearchScope.projectScope(project);
    }
}
