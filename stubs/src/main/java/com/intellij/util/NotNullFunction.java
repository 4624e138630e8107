// Stand-in of the host platform: a function that never gives null.
package com.intellij.util;

public interface NotNullFunction<Param, Result> extends Function<Param, Result> {
}
