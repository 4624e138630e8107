// Stand-in of the host platform: gives the quick documentation of a language's elements (extension lang.documentationProvider).
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface DocumentationProvider {
    /**
     * The documentation of the element (what the name at the caret stands for; originalElement is the one at the
     * caret) as HTML, null when there is none.
     */
    @Nullable
    String generateDoc(PsiElement element, @Nullable PsiElement originalElement);
}
