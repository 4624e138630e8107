// Stand-in of the host platform: a panel split in two, whose proportion the user drags.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;

public class Splitter extends JPanel {
    private final JSplitPane mySplitPane;
    private float myProportion;

    public Splitter(boolean vertical, float proportion) {
        super(new BorderLayout());
        mySplitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
        mySplitPane.setResizeWeight(proportion);
        mySplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> {
            int size = vertical ? mySplitPane.getHeight() : mySplitPane.getWidth();
            if (size > 0) setProportion((float) mySplitPane.getDividerLocation() / size);
        });
        myProportion = proportion;
        add(mySplitPane, BorderLayout.CENTER);
    }

    public boolean isVertical() {
        return mySplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT;
    }

    public float getProportion() {
        return myProportion;
    }

    /** Sets the proportion, telling "proportion" listeners. */
    public void setProportion(float proportion) {
        float old = myProportion;
        myProportion = proportion;
        // Only the resize weight changes here, which shares out later size changes, so the divider
        // does not move at once, unlike the platform's Splitter, which lays its two halves out at
        // the new proportion.
        mySplitPane.setResizeWeight(proportion);
        firePropertyChange("proportion", old, proportion);
    }

    public void setFirstComponent(JComponent component) {
        mySplitPane.setLeftComponent(component);
    }

    public void setSecondComponent(JComponent component) {
        mySplitPane.setRightComponent(component);
    }

    public JComponent getFirstComponent() {
        return (JComponent) mySplitPane.getLeftComponent();
    }

    public JComponent getSecondComponent() {
        return (JComponent) mySplitPane.getRightComponent();
    }

    public void dispose() {
        removeAll();
    }
}
