// Stand-in of the host platform: a named group of values (e.g. the globals) in the debugger's variables tree.
package com.intellij.xdebugger.frame;

public abstract class XValueGroup {
    private final String myName;

    protected XValueGroup(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }

    /** Adds the group's values to the node; a group without values adds none. */
    public void computeChildren(XCompositeNode node) {
        node.addChildren(new XValueChildrenList(), true);
    }
}
