// Stand-in of the host platform: makes the builders of plain text consoles.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory ourInstance = new TextConsoleBuilderFactory();

    /**
     * A fixed instance here, while the platform gets it as an application service.
     */
    public static TextConsoleBuilderFactory getInstance() {
        return ourInstance;
    }

    public TextConsoleBuilder createBuilder(final Project project) {
        return new TextConsoleBuilder() {
            @Override
            public ConsoleView getConsole() {
                return new ConsoleViewImpl(project, false);
            }
        };
    }
}
