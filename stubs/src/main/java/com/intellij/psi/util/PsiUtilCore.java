// Stand-in of the host platform: small helpers over PSI elements.
package com.intellij.psi.util;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;

public class PsiUtilCore {
    /** Stands for "no element" where null is not allowed; it has no node. */
    public static final PsiElement NULL_PSI_ELEMENT = new ASTWrapperPsiElement(null) {
        @Override
        public String toString() {
            return "NULL_PSI_ELEMENT";
        }
    };

    public static PsiElement[] toPsiElementArray(Collection<? extends PsiElement> collection) {
        return collection.toArray(PsiElement.EMPTY_ARRAY);
    }

    public static VirtualFile getVirtualFile(PsiElement element) {
        if (element == null) return null;
        if (element instanceof com.intellij.psi.PsiDirectory) return ((com.intellij.psi.PsiDirectory) element).getVirtualFile();
        final PsiFile file = element instanceof PsiFile ? (PsiFile) element : element.getContainingFile();
        // The platform falls back to the original file's virtual file for a non-physical copy;
        // this gives null there.
        return file == null ? null : file.getVirtualFile();
    }

    public static boolean hasErrorElementChild(PsiElement element) {
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof PsiErrorElement) return true;
        }
        return false;
    }

    public static Language getLanguageAtOffset(PsiFile file, int offset) {
        final PsiElement element = file.findElementAt(offset);
        return element == null ? file.getLanguage() : element.getLanguage();
    }

    public static ASTNode getNode(PsiElement element) {
        return element == null ? null : element.getNode();
    }
}
