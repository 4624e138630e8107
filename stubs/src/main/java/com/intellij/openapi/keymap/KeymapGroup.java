// Stand-in of the host platform: a group of the keymap tree, holding action ids and subgroups.
package com.intellij.openapi.keymap;

public interface KeymapGroup {
    void addActionId(String id);

    void addGroup(KeymapGroup group);
}
