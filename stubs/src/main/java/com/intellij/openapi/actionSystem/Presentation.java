// Stand-in of the host platform: how an action shows in a menu or tool bar.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation {
    private String myText;
    private String myDescription;
    private Icon myIcon;
    private boolean myVisible = true;
    private boolean myEnabled = true;

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }

    public String getDescription() {
        return myDescription;
    }

    public void setDescription(String description) {
        myDescription = description;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public void setIcon(Icon icon) {
        myIcon = icon;
    }

    public boolean isVisible() {
        return myVisible;
    }

    public void setVisible(boolean visible) {
        myVisible = visible;
    }

    public boolean isEnabled() {
        return myEnabled;
    }

    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }

    public void setEnabledAndVisible(boolean enabled) {
        myEnabled = enabled;
        myVisible = enabled;
    }
}
