// Stand-in of the host platform: the plain Run executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor extends Executor {
    public static final String EXECUTOR_ID = "Run";
    private static final DefaultRunExecutor ourInstance = new DefaultRunExecutor();

    /**
     * A fixed instance here, while the platform looks the executor up among the registered ones.
     */
    public static Executor getRunExecutorInstance() {
        return ourInstance;
    }

    @Override
    public String getId() {
        return EXECUTOR_ID;
    }

    @Override
    public String getActionName() {
        return "Run";
    }
}
