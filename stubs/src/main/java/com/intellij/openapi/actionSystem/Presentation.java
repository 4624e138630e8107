// Stand-in of the host platform: how an action looks at a given moment: text, description, icon, enabled.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation {
    private String myText;
    private String myDescription;
    private Icon myIcon;
    private boolean myEnabled = true;

    public Presentation() {
    }

    public Presentation(String text, String description, Icon icon) {
        myText = text;
        myDescription = description;
        myIcon = icon;
    }

    /**
     * The copy keeps only the text, description and icon, so it is always enabled and visible; the
     * platform's copy also carries over those two states.
     */
    public Presentation copy() {
        return new Presentation(myText, myDescription, myIcon);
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

    public boolean isEnabled() {
        return myEnabled;
    }

    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }
    private boolean myVisible = true;

    public void setText(String text) {
        myText = text;
    }

    public void setDescription(String description) {
        myDescription = description;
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

    public void setEnabledAndVisible(boolean enabled) {
        myEnabled = enabled;
        myVisible = enabled;
    }
}
