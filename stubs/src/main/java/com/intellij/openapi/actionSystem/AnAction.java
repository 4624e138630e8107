// Stand-in of the host platform: an action of menus and tool bars.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    private String myText;
    private String myDescription;
    private Icon myIcon;

    public AnAction() {
    }

    public AnAction(String text) {
        myText = text;
    }

    public AnAction(String text, String description, Icon icon) {
        myText = text;
        myDescription = description;
        myIcon = icon;
    }

    public String getText() {
        return myText;
    }

    public String getDescription() {
        return myDescription;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }
}
