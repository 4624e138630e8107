// Stand-in of the host platform: the tree a structure view shows for a file.
package com.intellij.ide.structureView;

public interface StructureViewModel {
    StructureViewTreeElement getRoot();

    /** Tells which nodes never have children and which the view opens by itself. */
    interface ElementInfoProvider extends StructureViewModel {
        boolean isAlwaysLeaf(StructureViewTreeElement element);

        boolean isAutoExpand(StructureViewTreeElement element);

        /** Whether the node shows it can be opened before its children are known; none does here. */
        default boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
            return false;
        }
    }
}
