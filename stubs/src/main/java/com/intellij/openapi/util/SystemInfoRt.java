// Stand-in of the host platform: the kind of the running system, read from the JVM's os.name.
package com.intellij.openapi.util;

public class SystemInfoRt {
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static final boolean isMac = OS_NAME.startsWith("mac");
}
