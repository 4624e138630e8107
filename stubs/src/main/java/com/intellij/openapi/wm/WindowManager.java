// Stand-in of the host platform: the program's windows; a visible frame is any shown Swing frame.
package com.intellij.openapi.wm;

import javax.swing.JFrame;
import java.awt.Frame;

public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    public JFrame findVisibleFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isVisible()) return (JFrame) frame;
        }
        return null;
    }
}
