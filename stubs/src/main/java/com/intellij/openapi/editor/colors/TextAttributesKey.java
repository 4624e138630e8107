// Stand-in of the host platform: the name of a kind of highlighted text, with the look it has by default.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public final class TextAttributesKey {
    public static final TextAttributesKey[] EMPTY_ARRAY = new TextAttributesKey[0];

    private final String myExternalName;
    private final TextAttributes myDefaultAttributes;

    private TextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        myExternalName = externalName;
        myDefaultAttributes = defaultAttributes;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        return new TextAttributesKey(externalName, defaultAttributes);
    }

    public String getExternalName() {
        return myExternalName;
    }

    public TextAttributes getDefaultAttributes() {
        return myDefaultAttributes;
    }

    @Override
    public String toString() {
        return myExternalName;
    }
}
