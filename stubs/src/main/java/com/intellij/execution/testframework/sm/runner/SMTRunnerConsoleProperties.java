// Stand-in of the host platform: the settings of a test runner console: the configuration run, the test
// framework's name, the executor, the locator of the reported tests and the filters of stack trace lines.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.filters.Filter;

import java.util.ArrayList;
import java.util.List;

public class SMTRunnerConsoleProperties {
    private final RunConfiguration myConfiguration;
    private final String myTestFrameworkName;
    private final Executor myExecutor;
    private final List<Filter> myStackTraceFilters = new ArrayList<>();

    public SMTRunnerConsoleProperties(RunConfiguration configuration, String testFrameworkName, Executor executor) {
        myConfiguration = configuration;
        myTestFrameworkName = testFrameworkName;
        myExecutor = executor;
    }

    public RunConfiguration getConfiguration() {
        return myConfiguration;
    }

    public String getTestFrameworkName() {
        return myTestFrameworkName;
    }

    public Executor getExecutor() {
        return myExecutor;
    }

    public SMTestLocator getTestLocator() {
        return null;
    }

    public void addStackTraceFilter(Filter filter) {
        myStackTraceFilters.add(filter);
    }

    public List<Filter> getStackTraceFilters() {
        return myStackTraceFilters;
    }
}
