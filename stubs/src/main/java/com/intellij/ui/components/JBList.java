// Stand-in of the host platform: the IDE's Swing list.
package com.intellij.ui.components;

import javax.swing.JList;

public class JBList<E> extends JList<E> {
    public JBList() {
    }

    public JBList(java.util.Collection<? extends E> items) {
        super(new java.util.Vector<E>(items));
    }

    public int getItemsCount() {
        return getModel().getSize();
    }
}
