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
}
