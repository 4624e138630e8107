// Stand-in of the host platform: small helpers over objects.
package com.intellij.util;

public class ObjectUtils {
    private ObjectUtils() {
    }

    /** The first value unless it is null, else the second. */
    public static <T> T chooseNotNull(T first, T second) {
        return first != null ? first : second;
    }
}
