// Stand-in of the host platform: handles one item of a walk; false stops the walk.
package com.intellij.util;

public interface Processor<T> {
    boolean process(T t);
}
