// Stand-in of the host platform: a tree of simple nodes; it has the host's usual helpers unless a subclass
// configures them otherwise.
package com.intellij.ui.treeStructure;

import com.intellij.ui.TreeUIHelper;

public class SimpleTree extends Tree {
    public SimpleTree() {
        configureUiHelper(TreeUIHelper.getInstance());
    }

    protected void configureUiHelper(TreeUIHelper helper) {
        helper.installTreeSpeedSearch(this);
    }
}
