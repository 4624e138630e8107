// Stand-in of the host platform: a component with a label above it.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBLabel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
    private final JBLabel myLabel = new JBLabel();
    private Comp myComponent;

    public LabeledComponent() {
        super(new BorderLayout());
        add(myLabel, BorderLayout.NORTH);
    }

    public void setText(String textWithMnemonic) {
        myLabel.setText(textWithMnemonic.replace("&", ""));
    }

    public JBLabel getLabel() {
        return myLabel;
    }

    public void setComponent(Comp component) {
        if (myComponent != null) remove(myComponent);
        myComponent = component;
        if (component != null) {
            add(component, BorderLayout.CENTER);
            myLabel.setLabelFor(component);
        }
    }

    public Comp getComponent() {
        return myComponent;
    }

    /** Where the label stands: "North" (above the component) or "West" (before it). */
    public void setLabelLocation(String borderConstraint) {
        remove(myLabel);
        add(myLabel, borderConstraint);
    }

    private javax.swing.JComponent myAnchor;

    public javax.swing.JComponent getAnchor() {
        return myAnchor;
    }

    /** Lines the label up with the anchor: the label gets at least the anchor's width. */
    public void setAnchor(javax.swing.JComponent anchor) {
        myAnchor = anchor;
        myLabel.setPreferredSize(anchor != null
                                 ? new java.awt.Dimension(Math.max(anchor.getPreferredSize().width, myLabel.getMinimumSize().width), myLabel.getPreferredSize().height)
                                 : null);
    }

    public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text) {
        LabeledComponent<Comp> result = new LabeledComponent<Comp>();
        result.setComponent(component);
        result.setText(text);
        return result;
    }
}
