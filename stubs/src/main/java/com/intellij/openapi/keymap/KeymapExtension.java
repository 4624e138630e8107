// Stand-in of the host platform: adds a group of actions to the keymap tree.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

public interface KeymapExtension {
    KeymapGroup createGroup(Condition<AnAction> filtered, Project project);
}
