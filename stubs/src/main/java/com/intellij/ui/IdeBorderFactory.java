// Stand-in of the host platform: the borders the IDE's components use.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;

public class IdeBorderFactory {
    public static Border createBorder() {
        return BorderFactory.createLineBorder(Color.GRAY);
    }

    /** Titled borders with a small plain title, indented. */
    public static class PlainSmallWithIndent {
        public static javax.swing.border.TitledBorder createTitledBorder(Border border, String title, int justification,
                                                                         int position, java.awt.Font font, java.awt.Color color) {
            return javax.swing.BorderFactory.createTitledBorder(border, title, justification, position, font, color);
        }
    }
}
