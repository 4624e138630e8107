// Stand-in of the host platform: completion items for files and folders.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

public class FileInfoManager {
    private FileInfoManager() {
    }

    /** An item for the file that inserts the text given, with the icon. */
    public static LookupElementBuilder getFileLookupItem(PsiElement candidate, String encoded, Icon icon) {
        return LookupElementBuilder.create(candidate, encoded).withIcon(icon);
    }
}
