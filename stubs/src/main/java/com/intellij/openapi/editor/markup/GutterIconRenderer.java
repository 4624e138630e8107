// Stand-in of the host platform: an icon in the editor's gutter and where in the gutter it stands.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
    public enum Alignment {
        LEFT, RIGHT, CENTER
    }
}
