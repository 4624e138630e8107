// Stand-in of the host platform: runs find usages for one element; the usages are the references that the
// registered referencesSearch executors find.
package com.intellij.find.findUsages;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.idea.HostApplication;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

public abstract class FindUsagesHandler {
    private final PsiElement myPsiElement;

    protected FindUsagesHandler(PsiElement psiElement) {
        myPsiElement = psiElement;
    }

    public final PsiElement getPsiElement() {
        return myPsiElement;
    }

    /** @return false if the processor asked to stop */
    @SuppressWarnings("unchecked")
    public boolean processElementUsages(PsiElement element, final Processor<UsageInfo> processor, FindUsagesOptions options) {
        final ReferencesSearch.SearchParameters parameters = new ReferencesSearch.SearchParameters(element, options.searchScope, false);
        final Processor<PsiReference> toUsages = reference -> processor.process(new UsageInfo(reference));
        for (Object executor : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.referencesSearch")) {
            if (!((QueryExecutor<PsiReference, ReferencesSearch.SearchParameters>) executor).execute(parameters, toUsages)) return false;
        }
        return true;
    }
}
