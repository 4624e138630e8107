// Stand-in of the host platform: one line of a colour settings page, naming a kind of highlighted text.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class AttributesDescriptor {
    private final String myDisplayName;
    private final TextAttributesKey myKey;

    public AttributesDescriptor(String displayName, TextAttributesKey key) {
        myDisplayName = displayName;
        myKey = key;
    }

    public String getDisplayName() {
        return myDisplayName;
    }

    public TextAttributesKey getKey() {
        return myKey;
    }
}
