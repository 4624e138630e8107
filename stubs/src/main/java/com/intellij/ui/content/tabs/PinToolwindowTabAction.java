// Stand-in of the host platform: the action that pins a tool window tab, so a new run does not replace it.
package com.intellij.ui.content.tabs;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

public class PinToolwindowTabAction extends ToggleAction {
    private boolean myPinned;

    public PinToolwindowTabAction() {
        super("Pin Tab", "Pin the tab", null);
    }

    public static PinToolwindowTabAction getPinAction() {
        return new PinToolwindowTabAction();
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return myPinned;
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        myPinned = state;
    }
}
