// Stand-in of the host platform: the file type of a language's text files.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public abstract class LanguageFileType implements FileType {
    private final Language myLanguage;

    protected LanguageFileType(Language language) {
        myLanguage = language;
    }

    public final Language getLanguage() {
        return myLanguage;
    }

    @Override
    public boolean isBinary() {
        return false;
    }
}
