// Stand-in of the host platform: user interface helpers.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public class UIUtil {
    public enum ComponentStyle {
        LARGE(1.2f), REGULAR(1f), SMALL(0.85f), MINI(0.7f);

        private final float myScale;

        ComponentStyle(float scale) {
            myScale = scale;
        }

        public float getScale() {
            return myScale;
        }
    }
    public static Color getListBackground() {
        return color("List.background", Color.white);
    }

    public static Color getListForeground() {
        return color("List.foreground", Color.black);
    }

    public static Color getListSelectionBackground() {
        return color("List.selectionBackground", new Color(0x3875d7));
    }

    public static Color getListSelectionForeground() {
        return color("List.selectionForeground", Color.white);
    }

    private static Color color(String key, Color fallback) {
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }
}
