// Stand-in of the host platform: a node of the debugger's variables tree that receives its children.
package com.intellij.xdebugger.frame;

public interface XCompositeNode {
    void addChildren(XValueChildrenList children, boolean last);

    /** Tells the node that more children remain (-1: an unknown number); the tree offers to load them. */
    void tooManyChildren(int remaining);

    void setErrorMessage(String message);

    boolean isObsolete();

    /** Tells the node that the children come sorted, so it keeps their order; a node that never sorts ignores it. */
    default void setAlreadySorted(boolean alreadySorted) {
    }
}
