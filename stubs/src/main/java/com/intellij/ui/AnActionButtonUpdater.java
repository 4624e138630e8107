// Stand-in of the host platform: decides whether a ToolbarDecorator's button is enabled now.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

public interface AnActionButtonUpdater {
    boolean isEnabled(AnActionEvent e);
}
