// Stand-in of the host platform: the platform's combo box, a plain Swing one.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox extends JComboBox {
}
