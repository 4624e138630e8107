// Stand-in of the host platform: the type of text files written in one language.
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
    public final boolean isBinary() {
        return false;
    }
}
