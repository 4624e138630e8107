// Stand-in of the host platform: installs the host's usual helpers on a tree (type-to-find).
package com.intellij.ui;

import javax.swing.JTree;

public class TreeUIHelper {
    private static final TreeUIHelper INSTANCE = new TreeUIHelper();

    public static TreeUIHelper getInstance() {
        return INSTANCE;
    }

    public void installTreeSpeedSearch(JTree tree) {
        new TreeSpeedSearch(tree);
    }
}
