// Stand-in of the host platform: more of the action manager; key strokes are parsed as Swing writes them
// ("alt shift N").
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;

import javax.swing.KeyStroke;

public class ActionManagerEx {
    public static ActionManager getInstanceEx() {
        return ActionManager.getInstance();
    }

    public static KeyStroke getKeyStroke(String s) {
        return KeyStroke.getKeyStroke(s);
    }
}
