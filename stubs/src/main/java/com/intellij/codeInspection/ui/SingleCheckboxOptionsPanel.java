// Stand-in of the host platform: an options panel of one check box bound to a boolean field of an inspection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.util.ui.CheckBox;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class SingleCheckboxOptionsPanel extends JPanel {
    public SingleCheckboxOptionsPanel(String label, InspectionProfileEntry owner, String property) {
        super(new BorderLayout());
        add(new CheckBox(label, owner, property), BorderLayout.NORTH);
    }
}
