// Stand-in of the host platform: which product runs, from the idea.platform.prefix property.
package com.intellij.util;

public class PlatformUtils {
    public static String getPlatformPrefix() {
        return System.getProperty("idea.platform.prefix", "idea");
    }

    public static boolean isCLion() {
        return "CLion".equals(getPlatformPrefix());
    }
    public static final String RUBY_PREFIX = "Ruby";

    public static boolean isRubyMine() {
        return RUBY_PREFIX.equals(getPlatformPrefix());
    }
}
