// Stand-in of the host platform: takes the editor to an element of the code.
package com.intellij.util;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public class PsiNavigateUtil {
    public static void navigate(PsiElement element) {
        if (element instanceof Navigatable && ((Navigatable) element).canNavigate()) {
            ((Navigatable) element).navigate(true);
        }
    }
}
