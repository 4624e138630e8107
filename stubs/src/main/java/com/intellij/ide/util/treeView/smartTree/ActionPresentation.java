// Stand-in of the host platform: how a structure view's sorter, filter or grouper button is shown.
package com.intellij.ide.util.treeView.smartTree;

import javax.swing.Icon;

public interface ActionPresentation {
    String getText();

    String getDescription();

    Icon getIcon();
}
