// Stand-in of the host platform: something the user can do from a menu, a toolbar or a key stroke.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.*;
import java.awt.event.ActionEvent;
import javax.swing.Icon;

public abstract class AnAction {
    private final Presentation myTemplatePresentation;
    private ShortcutSet myShortcutSet = new CustomShortcutSet();

    public AnAction() {
        this(null, null, null);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        myTemplatePresentation = new Presentation(text, description, icon);
    }

    public Presentation getTemplatePresentation() {
        return myTemplatePresentation;
    }

    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    public boolean displayTextInToolbar() {
        return false;
    }

    public ShortcutSet getShortcutSet() {
        return myShortcutSet;
    }

    public void setShortcutSet(ShortcutSet shortcutSet) {
        myShortcutSet = shortcutSet;
    }

    /** Updates the action for a use from the component, and performs it when it is enabled. */
    public void performFrom(JComponent component) {
        AnActionEvent event = new AnActionEvent(myTemplatePresentation.copy(), null);
        update(event);
        if (event.getPresentation().isEnabled()) actionPerformed(event);
    }

    /** Binds the key strokes of the shortcuts to this action while the component has the focus, until parent is disposed. */
    public void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component, Disposable parentDisposable) {
        for (Shortcut shortcut : shortcutSet.getShortcuts()) {
            if (!(shortcut instanceof KeyboardShortcut)) continue;
            KeyStroke stroke = ((KeyboardShortcut) shortcut).getFirstKeyStroke();
            component.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, this);
            component.getActionMap().put(this, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performFrom(component);
                }
            });
            if (parentDisposable != null) {
                Disposer.register(parentDisposable, () -> {
                    component.getInputMap(JComponent.WHEN_FOCUSED).remove(stroke);
                    component.getActionMap().remove(this);
                });
            }
        }
    }
    private String myText;
    private String myDescription;
    private Icon myIcon;

    public String getText() {
        return myText;
    }

    public String getDescription() {
        return myDescription;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

    public void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component) {
        registerCustomShortcutSet(shortcutSet, component, null);
    }

    /** The presentation the action is drawn with: here its template one. */
    public Presentation getPresentation() {
        return getTemplatePresentation();
    }
}
