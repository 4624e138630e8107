// Stand-in of the host platform: a structure view filter; while it is on, the elements it finds not visible are hidden.
package com.intellij.ide.util.treeView.smartTree;

public interface Filter extends TreeAction {
    Filter[] EMPTY_ARRAY = new Filter[0];

    boolean isVisible(TreeElement treeNode);

    /** Whether the filter's button shows "on" while the filter is off. */
    boolean isReverted();
}
