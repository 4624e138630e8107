// Stand-in of the host platform: the structure view that knows which of its sorters, filters and groupers are on.
package com.intellij.ide.structureView.newStructureView;

public interface TreeActionsOwner {
    void setActionActive(String name, boolean state);

    boolean isActionActive(String name);
}
