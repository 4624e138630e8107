// Stand-in of the host platform: scaled borders and sizes (no scaling here).
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class JBUI {
    public static class Borders {
        public static Border empty() {
            return BorderFactory.createEmptyBorder();
        }
    }
}
