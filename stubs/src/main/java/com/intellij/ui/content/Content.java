// Stand-in of the host platform: a tab of a tool window: its component, name and toolbar actions.
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.JComponent;

public class Content {
    private final JComponent myComponent;
    private final String myDisplayName;
    private ActionGroup myActions;

    public Content(JComponent component, String displayName) {
        myComponent = component;
        myDisplayName = displayName;
    }

    public JComponent getComponent() {
        return myComponent;
    }

    public String getDisplayName() {
        return myDisplayName;
    }

    public void setActions(ActionGroup actions, String place, JComponent contextComponent) {
        myActions = actions;
    }

    public ActionGroup getActions() {
        return myActions;
    }
}
