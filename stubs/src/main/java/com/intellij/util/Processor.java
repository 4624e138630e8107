// Stand-in of the host platform: takes values one by one; returning false stops the walk.
package com.intellij.util;

public interface Processor<T> {
    boolean process(T t);
}
