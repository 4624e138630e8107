// Stand-in of the host platform: the colours of code insight marks.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public interface CodeInsightColors {
    ColorKey METHOD_SEPARATORS_COLOR = ColorKey.createColorKey("METHOD_SEPARATORS_COLOR", Color.GRAY);
}
