// Stand-in of the host platform: renames an element. The registered rename processor that accepts it adds the
// elements renamed with it; the uses of each are found by the reference search over the project, each use once;
// then each element's processor renames its uses and the element (files and folders after the other elements).
package com.intellij.refactoring;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RenameRefactoring {
    private static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
        @Override
        public boolean canProcessElement(PsiElement element) {
            return true;
        }
    };

    private final PsiElement myElement;
    private final String myNewName;

    public RenameRefactoring(PsiElement element, String newName) {
        myElement = element;
        myNewName = newName;
    }

    public void run() {
        final Map<PsiElement, String> renames = new LinkedHashMap<>();
        renames.put(myElement, myNewName);
        processorFor(myElement).prepareRenaming(myElement, myNewName, renames);
        final Map<PsiElement, UsageInfo[]> usages = new LinkedHashMap<>();
        final List<PsiReference> found = new ArrayList<>();
        for (PsiElement element : renames.keySet()) {
            final List<UsageInfo> uses = new ArrayList<>();
            for (PsiReference reference : ReferencesSearch.search(element).findAll()) {
                // an element renamed itself is no use to rename
                if (!renames.containsKey(reference.getElement()) && !contains(found, reference)) {
                    found.add(reference);
                    uses.add(new UsageInfo(reference));
                }
            }
            usages.put(element, uses.toArray(UsageInfo.EMPTY_ARRAY));
        }
        // the elements first, then the files (their text goes along) and last the folders, so that no change is made
        // in a file that has been moved away
        for (int pass = 0; pass < 3; pass++) {
            for (Map.Entry<PsiElement, String> rename : renames.entrySet()) {
                final PsiElement element = rename.getKey();
                if ((element instanceof PsiDirectory ? 2 : element instanceof PsiFile ? 1 : 0) != pass) continue;
                processorFor(element).renameElement(element, rename.getValue(), usages.get(element), null);
            }
        }
    }

    private static RenamePsiElementProcessor processorFor(PsiElement element) {
        for (Object each : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.renamePsiElementProcessor")) {
            if (((RenamePsiElementProcessor) each).canProcessElement(element)) return (RenamePsiElementProcessor) each;
        }
        return DEFAULT;
    }

    /** The same place may be found again as a use of another element renamed along. */
    private static boolean contains(List<PsiReference> references, PsiReference reference) {
        for (PsiReference each : references) {
            if (each.getElement() == reference.getElement() && each.getRangeInElement().equals(reference.getRangeInElement())) return true;
        }
        return false;
    }
}
