// Stand-in of the host platform: hands out string builders for short use; here each one is new.
package com.intellij.util;

public class StringBuilderSpinAllocator {
    public static StringBuilder alloc() {
        return new StringBuilder();
    }

    public static void dispose(StringBuilder builder) {
        builder.setLength(0);
    }
}
