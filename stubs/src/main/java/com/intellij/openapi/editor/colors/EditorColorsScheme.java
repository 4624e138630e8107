// Stand-in of the host platform: a set of editor colours; a colour not set is its key's default.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class EditorColorsScheme {
    private final Map<ColorKey, Color> myColors = new HashMap<>();

    public Color getColor(ColorKey key) {
        Color color = myColors.get(key);
        return color != null ? color : key.getDefaultColor();
    }

    public void setColor(ColorKey key, Color color) {
        myColors.put(key, color);
    }
}
