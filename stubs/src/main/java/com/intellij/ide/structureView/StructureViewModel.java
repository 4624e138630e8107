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
}
