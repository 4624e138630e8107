// Stand-in of the host platform: which product of the platform runs, from the idea.platform.prefix
// property.
package com.intellij.util;

public class PlatformUtils {
    public static final String RUBY_PREFIX = "Ruby";

    public static String getPlatformPrefix() {
        return System.getProperty("idea.platform.prefix", "idea");
    }

    public static boolean isRubyMine() {
        return RUBY_PREFIX.equals(getPlatformPrefix());
    }
}
