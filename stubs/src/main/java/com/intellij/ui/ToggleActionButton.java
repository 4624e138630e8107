// Stand-in of the host platform: a toolbar button that is on or off; pressing it flips the state.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

public abstract class ToggleActionButton extends AnActionButton {
    public ToggleActionButton(String text, Icon icon) {
        super(text, icon);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    @Override
    public void actionPerformed(AnActionEvent e) {
        setSelected(e, !isSelected(e));
    }
}
