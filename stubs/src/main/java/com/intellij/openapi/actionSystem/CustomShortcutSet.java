// Stand-in of the host platform: a shortcut set given in code.
package com.intellij.openapi.actionSystem;

public class CustomShortcutSet implements ShortcutSet {
    private final Shortcut[] myShortcuts;

    public CustomShortcutSet(Shortcut... shortcuts) {
        myShortcuts = shortcuts.clone();
    }

    @Override
    public Shortcut[] getShortcuts() {
        return myShortcuts.clone();
    }

    /** The shortcut of a key stroke written as javax.swing.KeyStroke reads it ("meta R", "F5"). */
    public static CustomShortcutSet fromString(String keyStroke) {
        return new CustomShortcutSet(new KeyboardShortcut(javax.swing.KeyStroke.getKeyStroke(keyStroke), null));
    }
}
