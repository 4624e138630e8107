// Stand-in of the host platform: the program's folders, under the folder named by the idea.home.path
// property (by default ~/.plugin-host).
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
    public static String getHomePath() {
        return System.getProperty("idea.home.path", new File(System.getProperty("user.home"), ".plugin-host").getPath());
    }

    public static String getConfigPath() {
        return System.getProperty("idea.config.path", getHomePath() + File.separator + "config");
    }

    public static String getSystemPath() {
        return System.getProperty("idea.system.path", getHomePath() + File.separator + "system");
    }

    public static String getOptionsPath() {
        return getConfigPath() + File.separator + "options";
    }

    public static String getPluginsPath() {
        return getConfigPath() + File.separator + "plugins";
    }

    public static String getBinPath() {
        return getHomePath() + File.separator + "bin";
    }

    public static String getLibPath() {
        return getHomePath() + File.separator + "lib";
    }

    /** The options file of the given name (without .xml). */
    public static File getOptionsFile(String fileName) {
        return new File(getOptionsPath(), fileName + ".xml");
    }

    public static String getLogPath() {
        return System.getProperty("idea.log.path", getSystemPath() + File.separator + "log");
    }
}
