// Stand-in of the host platform: the platform's type-to-find popup of lists, trees and combo boxes. The stand-in
// shows no such popup, so none is ever active.
package com.intellij.ui;

import javax.swing.JComponent;

public class SpeedSearchBase {
    private SpeedSearchBase() {
    }

    public static boolean hasActiveSpeedSearch(JComponent component) {
        return false;
    }
}
