// Stand-in of the host platform: a way to run a configuration (run, debug, with coverage...).
package com.intellij.execution;

public abstract class Executor {
    public abstract String getId();

    public abstract String getActionName();
}
