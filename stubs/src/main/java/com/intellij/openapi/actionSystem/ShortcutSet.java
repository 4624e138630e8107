// Stand-in of the host platform: the shortcuts of an action.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
    Shortcut[] getShortcuts();
}
