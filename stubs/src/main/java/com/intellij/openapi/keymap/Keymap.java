// Stand-in of the host platform: a named set of shortcuts, by action id.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only the shortcuts added to it; unlike the platform's keymaps, it has no parent keymap
 * whose shortcuts it inherits.
 */
public class Keymap {
    private final String myName;
    private final Map<String, List<Shortcut>> myShortcuts = new LinkedHashMap<>();

    public Keymap(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }

    public synchronized Shortcut[] getShortcuts(String actionId) {
        return myShortcuts.getOrDefault(actionId, List.of()).toArray(new Shortcut[0]);
    }

    public synchronized void addShortcut(String actionId, Shortcut shortcut) {
        List<Shortcut> shortcuts = myShortcuts.computeIfAbsent(actionId, id -> new ArrayList<>());
        if (!shortcuts.contains(shortcut)) shortcuts.add(shortcut);
    }

    public synchronized void removeShortcut(String actionId, Shortcut shortcut) {
        List<Shortcut> shortcuts = myShortcuts.get(actionId);
        if (shortcuts != null) shortcuts.remove(shortcut);
    }
}
