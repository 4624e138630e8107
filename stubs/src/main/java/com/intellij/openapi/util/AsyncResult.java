// Stand-in of the host platform: a value that is handed over once it is ready.
package com.intellij.openapi.util;

public class AsyncResult<T> {
    private T myResult;
    private boolean myDone;

    public AsyncResult<T> setDone(T result) {
        myResult = result;
        myDone = true;
        return this;
    }

    public boolean isDone() {
        return myDone;
    }

    /** The value, or null while it is not ready. */
    public T getResult() {
        return myResult;
    }
}
