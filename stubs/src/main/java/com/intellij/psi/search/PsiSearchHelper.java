// Stand-in of the host platform: finds the occurrences of a word in the files of a scope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public class PsiSearchHelper {
    private final Project myProject;

    public static class SERVICE {
        public static PsiSearchHelper getInstance(Project project) {
            return new PsiSearchHelper(project);
        }
    }

    private PsiSearchHelper(Project project) {
        myProject = project;
    }

    /**
     * Gives the processor the leaf at each whole-word occurrence of the word in the project's files that the
     * scope holds (in each of a file's trees), then each element holding it up to the file, with the word's
     * offset in the element. The context mask is not narrowed: code, strings and comments are all read.
     *
     * @return false if the processor asked to stop
     */
    public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope scope, String word,
                                           short searchContext, boolean caseSensitive) {
        final VirtualFile base = myProject.getBaseDir();
        return word.isEmpty() || base == null || processDirectory(base, processor, scope, word, caseSensitive);
    }

    private boolean processDirectory(VirtualFile dir, TextOccurenceProcessor processor, SearchScope scope, String word,
                                     boolean caseSensitive) {
        for (VirtualFile child : dir.getChildren()) {
            if (child.isDirectory()) {
                if (!processDirectory(child, processor, scope, word, caseSensitive)) return false;
            }
            else if (scope == null || scope.contains(child)) {
                final PsiFile file = PsiManager.getInstance(myProject).findFile(child);
                if (file == null) continue;
                // each tree of the file (the Ruby code of an ERb view besides its template)
                for (com.intellij.lang.Language language : file.getViewProvider().getLanguages()) {
                    final PsiFile root = file.getViewProvider().getPsi(language);
                    if (root != null && !processFile(root, processor, word, caseSensitive)) return false;
                }
            }
        }
        return true;
    }

    private static boolean processFile(PsiFile file, TextOccurenceProcessor processor, String word, boolean caseSensitive) {
        final String text = caseSensitive ? file.getText() : file.getText().toLowerCase();
        final String needle = caseSensitive ? word : word.toLowerCase();
        for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + 1)) {
            final int end = i + needle.length();
            if (i > 0 && isWordPart(text.charAt(i - 1)) || end < text.length() && isWordPart(text.charAt(end))) continue;
            // the leaf of this tree, then the elements holding it up to the file
            for (PsiElement element = file.getViewProvider().findElementAt(i, file.getLanguage()); element != null && !(element instanceof PsiFile); element = element.getParent()) {
                if (!processor.execute(element, i - element.getTextRange().getStartOffset())) return false;
            }
        }
        return true;
    }

    private static boolean isWordPart(char c) {
        return Character.isJavaIdentifierPart(c);
    }
}
