// Stand-in of the host platform: a value in the debugger's variables tree.
package com.intellij.xdebugger.frame;

public abstract class XValue {
    /** Adds this value's children to the node; a value without children adds none. */
    public void computeChildren(XCompositeNode node) {
        node.addChildren(new XValueChildrenList(), true);
    }

    /** Shows the value in its node; a value that does not say how it looks shows nothing. */
    public void computePresentation(XValueNode node, XValuePlace place) {
    }

    /** What sets a new value to it; null for a value that can't be changed. */
    public XValueModifier getModifier() {
        return null;
    }

    public boolean canNavigateToTypeSource() {
        return false;
    }

    /** Tells the navigatable where the value's type is declared; a value that can't tell says nothing. */
    public void computeTypeSourcePosition(XNavigatable navigatable) {
    }
}
