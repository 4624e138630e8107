// Stand-in of the host platform: a regular expression as a PSI file, of the language or a dialect.
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

public class RegExpFile extends PsiFileBase {
    public RegExpFile(FileViewProvider viewProvider, Language language) {
        super(viewProvider, language);
    }

    @Override
    public FileType getFileType() {
        return RegExpFileType.INSTANCE;
    }
}
