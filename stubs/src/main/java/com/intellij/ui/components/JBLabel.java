// Stand-in of the host platform: the IDE's Swing label, with a component style that scales its font.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel() {
    }

    public JBLabel(String text) {
        super(text);
    }

    public void setComponentStyle(UIUtil.ComponentStyle style) {
        setFont(getFont().deriveFont(getFont().getSize2D() * style.getScale()));
    }

    private javax.swing.JComponent myAnchor;

    /** The label takes the anchor's width, so labels of several rows line up. */
    public void setAnchor(javax.swing.JComponent anchor) {
        myAnchor = anchor;
        revalidate();
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension size = super.getPreferredSize();
        if (myAnchor != null && myAnchor != this) size.width = myAnchor.getPreferredSize().width;
        return size;
    }
}
