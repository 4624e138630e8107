// Stand-in of the host platform: the settings panel of a project generator and the settings it edits.
package com.intellij.platform;

import javax.swing.JComponent;

public interface ProjectGeneratorPeer<T> {
    JComponent getComponent();

    T getSettings();
}
