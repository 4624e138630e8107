// Stand-in of the host platform: whether a separator line is drawn above or below its line.
package com.intellij.openapi.editor.markup;

public enum SeparatorPlacement {
    TOP, BOTTOM
}
