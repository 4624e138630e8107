// Stand-in of the host platform: colour helpers.
package com.intellij.ui;

import java.awt.Color;

public class ColorUtil {
    /** The colour as six hex digits, rrggbb. */
    public static String toHex(Color color) {
        return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
