// Stand-in of the host platform: a value in the debugger's variables tree.
package com.intellij.xdebugger.frame;

public abstract class XValue {
    /** Adds this value's children to the node; a value without children adds none. */
    public void computeChildren(XCompositeNode node) {
        node.addChildren(new XValueChildrenList(), true);
    }
}
