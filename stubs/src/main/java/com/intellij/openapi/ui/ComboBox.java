// Stand-in of the host platform: the platform's combo box, a plain Swing one.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox extends JComboBox {

    public ComboBox() {
    }

    /** A combo box of the given preferred width. */
    public ComboBox(int width) {
        setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    }
}
