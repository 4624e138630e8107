// Stand-in of the host platform: the borders the IDE's components use.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;

public class IdeBorderFactory {
    public static Border createBorder() {
        return BorderFactory.createLineBorder(Color.GRAY);
    }
}
