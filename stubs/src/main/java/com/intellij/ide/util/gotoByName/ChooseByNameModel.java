// Stand-in of the host platform: what a "go to" popup lists: the names to choose from, the elements behind a
// name, and how they are drawn.
package com.intellij.ide.util.gotoByName;

import javax.swing.ListCellRenderer;

public interface ChooseByNameModel {
    ListCellRenderer getListCellRenderer();

    /** The names listed; the checkbox of the popup widens the list when checkBoxState is on. */
    String[] getNames(boolean checkBoxState);

    Object[] getElementsByName(String name, boolean checkBoxState, String pattern);

    String getElementName(Object element);

    /** Whether choosing an element opens an editor. */
    boolean willOpenEditor();
}
