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
}
