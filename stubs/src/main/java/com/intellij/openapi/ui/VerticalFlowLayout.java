// Stand-in of the host platform: lays the components out top to bottom, each as wide as the container, at its
// preferred height, with the given gaps.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
    private final int myHGap;
    private final int myVGap;

    public VerticalFlowLayout(int hGap, int vGap) {
        myHGap = hGap;
        myVGap = vGap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component component : parent.getComponents()) {
            if (!component.isVisible()) continue;
            Dimension size = component.getPreferredSize();
            width = Math.max(width, size.width);
            height += (height > 0 ? myVGap : 0) + size.height;
        }
        return new Dimension(width + 2 * myHGap + insets.left + insets.right, height + 2 * myVGap + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int y = insets.top + myVGap;
        int width = parent.getWidth() - insets.left - insets.right - 2 * myHGap;
        for (Component component : parent.getComponents()) {
            if (!component.isVisible()) continue;
            int height = component.getPreferredSize().height;
            component.setBounds(insets.left + myHGap, y, width, height);
            y += height + myVGap;
        }
    }
}
