// Stand-in of the host platform: the tree a structure view shows for a file.
package com.intellij.ide.structureView;

public interface StructureViewModel {
    StructureViewTreeElement getRoot();

    /** Tells which nodes never have children. */
    interface ElementInfoProvider extends StructureViewModel {
        boolean isAlwaysLeaf(StructureViewTreeElement element);

        /** Whether the node shows it can be opened before its children are known; none does here. */
        default boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
            return false;
        }
    }

    /** Tells which nodes the view opens by itself. */
    interface ExpandInfoProvider {
        boolean isAutoExpand(StructureViewTreeElement element);
    }

    /** The filters the view offers; none by default. */
    default com.intellij.ide.util.treeView.smartTree.Filter[] getFilters() {
        return com.intellij.ide.util.treeView.smartTree.Filter.EMPTY_ARRAY;
    }

    /** The sorters the view offers; none by default. */
    default com.intellij.ide.util.treeView.smartTree.Sorter[] getSorters() {
        return com.intellij.ide.util.treeView.smartTree.Sorter.EMPTY_ARRAY;
    }

    /** The groupers the view offers; none by default. */
    default com.intellij.ide.util.treeView.smartTree.Grouper[] getGroupers() {
        return com.intellij.ide.util.treeView.smartTree.Grouper.EMPTY_ARRAY;
    }
}
