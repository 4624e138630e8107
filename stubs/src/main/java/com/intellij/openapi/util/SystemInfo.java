// Stand-in of the host platform: the operating system the program runs on.
package com.intellij.openapi.util;

public class SystemInfo {
    public static final String OS_NAME = System.getProperty("os.name");
    private static final String OS = OS_NAME.toLowerCase();
    public static final boolean isWindows = OS.startsWith("windows");
    public static final boolean isMac = OS.startsWith("mac");
    public static final boolean isLinux = OS.startsWith("linux");
    public static final boolean isUnix = !isWindows;
}
