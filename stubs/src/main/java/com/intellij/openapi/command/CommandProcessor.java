// Stand-in of the host platform: runs a change as one named command (one undo step); the stand-in keeps no undo
// history and runs it at once.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
    private static final CommandProcessor ourInstance = new CommandProcessor();

    public static CommandProcessor getInstance() {
        return ourInstance;
    }

    public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
        runnable.run();
    }
}
