// Stand-in of the host platform: a colour for light and dark looks.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor RED = new JBColor(Color.red, Color.red);

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
    }

    public static Color border() {
        return new JBColor(Color.lightGray, Color.darkGray);
    }
}
