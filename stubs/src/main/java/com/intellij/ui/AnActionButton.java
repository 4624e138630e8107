// Stand-in of the host platform: an action shown as a button of a ToolbarDecorator's toolbar; it knows the
// button it is shown on (where its popups go).
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Point;

public abstract class AnActionButton extends AnAction {
    private boolean myEnabled = true;
    private JComponent myContextComponent;

    public AnActionButton(String text, Icon icon) {
        super(text, text, icon);
    }

    public boolean isEnabled() {
        return myEnabled;
    }

    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }

    public ShortcutSet getShortcut() {
        return getShortcutSet();
    }

    public void setContextComponent(JComponent component) {
        myContextComponent = component;
    }

    public JComponent getContextComponent() {
        return myContextComponent;
    }

    /** Just below the button the action is shown on; null before it is shown on one. */
    public RelativePoint getPreferredPopupPoint() {
        return myContextComponent == null ? null : new RelativePoint(myContextComponent, new Point(0, myContextComponent.getHeight()));
    }

    public void setShortcut(ShortcutSet shortcutSet) {
        setShortcutSet(shortcutSet);
    }
}
