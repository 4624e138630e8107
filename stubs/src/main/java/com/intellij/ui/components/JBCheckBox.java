// Stand-in of the host platform: a check box that can line up with an anchor component.
package com.intellij.ui.components;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.awt.Dimension;

public class JBCheckBox extends JCheckBox {
    /** The check box gets at least the anchor's width. */
    public void setAnchor(JComponent anchor) {
        setPreferredSize(anchor != null
                         ? new Dimension(Math.max(anchor.getPreferredSize().width, getMinimumSize().width), getMinimumSize().height)
                         : null);
    }

    public JBCheckBox() {
    }

    public JBCheckBox(String text) {
        super(text);
    }
}
