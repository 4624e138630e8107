// Stand-in of the host platform: the value a write command may hand back.
package com.intellij.openapi.application;

public class Result<T> {
    protected T myResult;

    public final void setResult(T result) {
        myResult = result;
    }

    public T getResultObject() {
        return myResult;
    }
}
