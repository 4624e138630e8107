// Stand-in of the host platform: the type of .css files.
package com.intellij.lang.css;

import com.intellij.openapi.fileTypes.LanguageFileType;

public class CssFileType extends LanguageFileType {
    public static final CssFileType INSTANCE = new CssFileType();

    private CssFileType() {
        super(CSSLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "CSS";
    }

    @Override
    public String getDefaultExtension() {
        return "css";
    }
}
