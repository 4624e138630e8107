// Stand-in of the host platform: the name of a colour of the editor, with its default.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public final class ColorKey {
    private final String myExternalName;
    private final Color myDefaultColor;

    private ColorKey(String externalName, Color defaultColor) {
        myExternalName = externalName;
        myDefaultColor = defaultColor;
    }

    public static ColorKey createColorKey(String externalName, Color defaultColor) {
        return new ColorKey(externalName, defaultColor);
    }

    public String getExternalName() {
        return myExternalName;
    }

    public Color getDefaultColor() {
        return myDefaultColor;
    }
}
