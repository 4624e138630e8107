// Stand-in of the host platform: a point on the screen given relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class RelativePoint {
    private final Component myComponent;
    private final Point myPoint;

    public RelativePoint(MouseEvent event) {
        myComponent = event.getComponent();
        myPoint = event.getPoint();
    }

    public Component getComponent() {
        return myComponent;
    }

    public Point getPoint() {
        return myPoint;
    }

    public RelativePoint(Component component, Point point) {
        myComponent = component;
        myPoint = point;
    }
}
