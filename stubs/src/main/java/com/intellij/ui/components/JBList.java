// Stand-in of the host platform: the IDE's Swing list.
package com.intellij.ui.components;

import javax.swing.JList;

public class JBList<E> extends JList<E> {
}
