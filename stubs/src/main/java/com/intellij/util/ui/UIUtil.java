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

    /** On macOS a formatted field gets the Command key for copy, cut and paste, as the other text fields have. */
    public static void fixFormattedField(javax.swing.JFormattedTextField field) {
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("mac")) return;
        final int command = java.awt.event.InputEvent.META_DOWN_MASK;
        final javax.swing.InputMap map = field.getInputMap();
        map.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, command), javax.swing.text.DefaultEditorKit.copyAction);
        map.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, command), javax.swing.text.DefaultEditorKit.cutAction);
        map.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, command), javax.swing.text.DefaultEditorKit.pasteAction);
    }

    public static final String HTML_MIME = "text/html";

    public static java.awt.Font getLabelFont() {
        java.awt.Font font = javax.swing.UIManager.getFont("Label.font");
        return font != null ? font : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }

    public static Color getLabelForeground() {
        Color color = javax.swing.UIManager.getColor("Label.foreground");
        return color != null ? color : Color.BLACK;
    }

    /** A CSS rule giving the body the font and colour. */
    public static String displayPropertiesToCSS(java.awt.Font font, Color fg) {
        StringBuilder rule = new StringBuilder("body {");
        if (font != null) rule.append(" font-family: ").append(font.getFamily()).append("; font-size: ").append(font.getSize()).append("pt;");
        if (fg != null) rule.append(String.format(" color: #%06x;", fg.getRGB() & 0xffffff));
        return rule.append(" }").toString();
    }

    /**
     * This stub returns the look and feel's option pane information icon, which can be null, while
     * the platform returns its own balloon information icon.
     */
    public static javax.swing.Icon getBalloonInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }
}
