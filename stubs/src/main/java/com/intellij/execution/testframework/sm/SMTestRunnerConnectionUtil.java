// Stand-in of the host platform: the console of a test runner's process: its output is printed, and the
// console keeps its properties (framework, test locator, stack trace filters).
package com.intellij.execution.testframework.sm;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleView;

public class SMTestRunnerConnectionUtil {
    private SMTestRunnerConnectionUtil() {
    }

    public static ConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                     SMTRunnerConsoleProperties consoleProperties) {
        final SMTRunnerConsoleView console = new SMTRunnerConsoleView(consoleProperties);
        for (Filter filter : consoleProperties.getStackTraceFilters()) {
            console.addMessageFilter(filter);
        }
        console.attachToProcess(processHandler);
        return console;
    }

    /** A test runner's console: the plain console, knowing its properties. */
    public static class SMTRunnerConsoleView extends ConsoleViewImpl {
        private final SMTRunnerConsoleProperties myProperties;

        public SMTRunnerConsoleView(SMTRunnerConsoleProperties properties) {
            super(properties.getConfiguration().getProject(), false);
            myProperties = properties;
        }

        public SMTRunnerConsoleProperties getProperties() {
            return myProperties;
        }
    }
}
