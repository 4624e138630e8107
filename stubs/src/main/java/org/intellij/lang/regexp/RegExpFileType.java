// Stand-in of the host platform: the file type of regular expression fragments.
package org.intellij.lang.regexp;

import com.intellij.openapi.fileTypes.LanguageFileType;

public class RegExpFileType extends LanguageFileType {
    public static final RegExpFileType INSTANCE = new RegExpFileType();

    private RegExpFileType() {
        super(RegExpLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "RegExp";
    }

    @Override
    public String getDefaultExtension() {
        return "regexp";
    }
}
