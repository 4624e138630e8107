// Stand-in of the host platform: applies a rename to one found use.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

public class RenameUtil {
    /** The use's reference is made to name the new name; a use without a reference is left as it is. */
    public static void rename(UsageInfo info, String newName) throws IncorrectOperationException {
        final PsiReference reference = info.getReference();
        if (reference != null && info.isValid()) {
            reference.handleElementRename(newName);
        }
    }
}
