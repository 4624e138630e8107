// Stand-in of the host platform: a console that shows a process's output.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView extends ExecutionConsole {
    void print(String text, ConsoleViewContentType contentType);

    void clear();

    void attachToProcess(ProcessHandler processHandler);

    /** Adds a filter that makes hyperlinks of the printed lines. */
    default void addMessageFilter(com.intellij.execution.filters.Filter filter) {
    }

    /** The help topic of the console; none is kept here. */
    default void setHelpId(String helpId) {
    }

    default javax.swing.JComponent getPreferredFocusableComponent() {
        return getComponent();
    }

    /** The console's own toolbar actions; none here. */
    default com.intellij.openapi.actionSystem.AnAction[] createConsoleActions() {
        return com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
    }
}
