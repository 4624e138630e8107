// Stand-in of the host platform: a sorter, filter or grouper of a structure view, toggled by its name.
package com.intellij.ide.util.treeView.smartTree;

public interface TreeAction {
    ActionPresentation getPresentation();

    String getName();
}
