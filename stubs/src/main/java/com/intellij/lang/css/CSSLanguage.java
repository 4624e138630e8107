// Stand-in of the host platform: the CSS language of the host's CSS plug-in.
package com.intellij.lang.css;

import com.intellij.lang.Language;

public class CSSLanguage extends Language {
    public static final CSSLanguage INSTANCE = new CSSLanguage();

    private CSSLanguage() {
        super("CSS");
    }
}
