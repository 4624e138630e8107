// Stand-in of the host platform: an empty filler of a form's grid.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
