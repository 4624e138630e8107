// Stand-in of the host platform: the search for references to an element; the executors registered as
// referencesSearch extensions each contribute theirs, then the project's files that hold the element's name are
// read (each of their trees) for references that resolve to it (the host's own searcher), and the element's own
// file where it is none of them.
package com.intellij.psi.search.searches;

import com.intellij.idea.HostApplication;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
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
                if (!found(result, reference)) result.add(reference);
                return true;
            })) {
                break;
            }
        }
        final String name = element instanceof PsiNamedElement ? ((PsiNamedElement) element).getName() : null;
        final VirtualFile baseDir = element.getProject().getBaseDir();
        if (name != null && !name.isEmpty() && baseDir != null) {
            searchFiles(element, name, baseDir, parameters.getEffectiveSearchScope(), result);
        }
        // the element's own file where it is none of the project folder's (a file made from text)
        final PsiFile own = element.getContainingFile();
        final VirtualFile ownFile = own != null ? own.getVirtualFile() : null;
        if (own != null && (ownFile == null || baseDir == null || !VfsUtilCore.isAncestor(baseDir, ownFile, false))) {
            searchFile(element, own, result);
        }
        return new CollectionQuery<PsiReference>(result);
    }

    private static void searchFiles(PsiElement element, String name, VirtualFile dir, SearchScope scope, List<PsiReference> result) {
        final VirtualFile[] children = dir.getChildren();
        if (children == null) return;
        for (VirtualFile child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                searchFiles(element, name, child, scope, result);
                continue;
            }
            if (!scope.contains(child) || !(FileTypeManager.getInstance().getFileTypeByFile(child) instanceof LanguageFileType)) continue;
            final PsiFile file = PsiManager.getInstance(element.getProject()).findFile(child);
            if (file == null || !file.getViewProvider().getContents().toString().contains(name)) continue;
            searchFile(element, file, result);
        }
    }

    /** Each tree of the file (the Ruby code of an ERb view besides its template). */
    private static void searchFile(PsiElement element, PsiFile file, List<PsiReference> result) {
        final PsiRecursiveElementVisitor visitor = new PsiRecursiveElementVisitor() {
            @Override
            public void visitElement(PsiElement each) {
                for (PsiReference reference : each.getReferences()) {
                    if (reference.isReferenceTo(element) && !found(result, reference)) result.add(reference);
                }
                super.visitElement(each);
            }
        };
        for (Language language : file.getViewProvider().getLanguages()) {
            final PsiFile root = language == file.getLanguage() ? file : file.getViewProvider().getPsi(language);
            if (root != null) root.accept(visitor);
        }
    }

    /** Another executor may have found the same place already: each place is found once. */
    private static boolean found(List<PsiReference> result, PsiReference reference) {
        for (PsiReference each : result) {
            if (each.getElement() == reference.getElement() && each.getRangeInElement().equals(reference.getRangeInElement())) return true;
        }
        return false;
    }
}
