// Stand-in of the host platform: something that takes a value.
package com.intellij.util;

public interface Consumer<T> {
    void consume(T t);
}
