// Stand-in of the host platform: makes the groups of the keymap tree.
package com.intellij.openapi.keymap;

import com.intellij.openapi.keymap.impl.ui.Group;

public class KeymapGroupFactory {
    private static final KeymapGroupFactory INSTANCE = new KeymapGroupFactory();

    public static KeymapGroupFactory getInstance() {
        return INSTANCE;
    }

    public KeymapGroup createGroup(String name) {
        return new Group(name);
    }
}
