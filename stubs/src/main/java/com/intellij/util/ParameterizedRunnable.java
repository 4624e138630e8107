// Stand-in of the host platform: a runnable that takes a value.
package com.intellij.util;

public interface ParameterizedRunnable<T> {
    void run(T t);
}
