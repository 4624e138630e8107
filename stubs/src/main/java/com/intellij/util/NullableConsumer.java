// Stand-in of the host platform: something that takes a value that may be null.
package com.intellij.util;

public interface NullableConsumer<T> extends Consumer<T> {
}
