// Stand-in of the host platform: updates the parts of a tree whose elements changed. The host queues the
// updates; this stand-in has the builder update the element's subtree at once.
package com.intellij.ide.util.treeView;

public class AbstractTreeUpdater {
    private final AbstractTreeBuilder myTreeBuilder;

    public AbstractTreeUpdater(AbstractTreeBuilder treeBuilder) {
        myTreeBuilder = treeBuilder;
    }

    /** False when there is no element to update. */
    public boolean addSubtreeToUpdateByElement(Object element) {
        if (element == null) return false;
        myTreeBuilder.queueUpdateFrom(element, false, true);
        return true;
    }
}
