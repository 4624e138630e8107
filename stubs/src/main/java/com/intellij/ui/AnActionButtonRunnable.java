// Stand-in of the host platform: what a ToolbarDecorator's add/remove button does.
package com.intellij.ui;

public interface AnActionButtonRunnable {
    void run(AnActionButton button);
}
