// Stand-in of the host platform: facts about the running system, read from the JVM's properties.
package com.intellij.openapi.util;

public class SystemInfo {
    private static final String OS_NAME = System.getProperty("os.name", "");
    public static final String OS_VERSION = System.getProperty("os.version", "");

    public static final boolean isWindows = OS_NAME.startsWith("Windows");
    public static final boolean isWin7OrNewer = isWindows && isOsVersionAtLeast("6.1");
    public static final boolean isWin8OrNewer = isWindows && isOsVersionAtLeast("6.2");

    public static boolean isOsVersionAtLeast(String version) {
        return compareVersions(OS_VERSION, version) >= 0;
    }

    /** Java versions as "1.7" or "17": the old "1.x" form counts as x. */
    public static boolean isJavaVersionAtLeast(String version) {
        return compareVersions(feature(System.getProperty("java.specification.version", "")), feature(version)) >= 0;
    }

    private static String feature(String version) {
        return version.startsWith("1.") ? version.substring(2) : version;
    }

    private static int compareVersions(String a, String b) {
        String[] as = a.split("[._-]");
        String[] bs = b.split("[._-]");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? number(as[i]) : 0;
            int y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
    private static final String OS = OS_NAME.toLowerCase();
    public static final boolean isMac = OS.startsWith("mac");
    public static final boolean isLinux = OS.startsWith("linux");
    public static final boolean isUnix = !isWindows;

    public static final String OS_ARCH = System.getProperty("os.arch", "");
    public static final String JAVA_RUNTIME_VERSION = System.getProperty("java.runtime.version", "");
}
