// Stand-in of the host platform: the elements a tree shows: a root element and each element's children.
package com.intellij.ide.util.treeView;

public abstract class AbstractTreeStructure {
    public abstract Object getRootElement();

    public abstract Object[] getChildElements(Object element);
}
