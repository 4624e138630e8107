// Stand-in of the host platform: Swing helpers.
package com.intellij.ui;

import com.intellij.openapi.ui.Splitter;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import java.awt.Container;

public class GuiUtils {
    /** Puts a Splitter with the split pane's two components in the split pane's place in its parent. */
    public static void replaceJSplitPaneWithIDEASplitter(JSplitPane splitPane) {
        // Only this one split pane is replaced here: split panes nested inside its two components
        // stay as they are, whereas the platform's version goes down the component tree and
        // replaces those too.
        Container parent = splitPane.getParent();
        if (parent == null) return;
        int total = splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? splitPane.getHeight() : splitPane.getWidth();
        float proportion = total > 0 ? (float) splitPane.getDividerLocation() / total : 0.5f;
        Splitter splitter = new Splitter(splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT, proportion);
        JComponent first = (JComponent) splitPane.getLeftComponent();
        JComponent second = (JComponent) splitPane.getRightComponent();
        splitPane.removeAll();
        splitter.setFirstComponent(first);
        splitter.setSecondComponent(second);
        int index = parent.getComponentZOrder(splitPane);
        Object constraints = parent.getLayout() instanceof java.awt.BorderLayout
                ? ((java.awt.BorderLayout) parent.getLayout()).getConstraints(splitPane) : null;
        parent.remove(splitPane);
        parent.add(splitter, constraints, index);
    }
}
