// Stand-in of the host platform: colours and style of a text fragment.
package com.intellij.ui;

import java.awt.Color;

public class SimpleTextAttributes {
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_SEARCH_MATCH = 1 << 8;

    private final Color myBgColor;
    private final Color myFgColor;
    private final Color myWaveColor;
    private final int myStyle;

    public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
        myBgColor = bgColor;
        myFgColor = fgColor;
        myWaveColor = waveColor;
        myStyle = style;
    }

    public Color getBgColor() {
        return myBgColor;
    }

    public Color getFgColor() {
        return myFgColor;
    }

    public Color getWaveColor() {
        return myWaveColor;
    }

    public int getStyle() {
        return myStyle;
    }

    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(null, null, null, STYLE_PLAIN);
    public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(null, null, null, STYLE_ITALIC);
    /**
     * These two use a fixed gray, whereas the platform's grayed attributes use the theme's
     * inactive text colour.
     */
    public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(null, Color.GRAY, null, STYLE_PLAIN);
    public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(null, Color.GRAY, null, STYLE_ITALIC);
}
