// Stand-in of the host platform: the editor colour schemes (one global scheme here).
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
    private static final EditorColorsManager INSTANCE = new EditorColorsManager();

    private final EditorColorsScheme myGlobalScheme = new EditorColorsScheme();

    public static EditorColorsManager getInstance() {
        return INSTANCE;
    }

    public EditorColorsScheme getGlobalScheme() {
        return myGlobalScheme;
    }
}
