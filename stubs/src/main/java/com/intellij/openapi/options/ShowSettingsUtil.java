// Stand-in of the host platform: opens the settings dialog; names it as the system's menu does.
package com.intellij.openapi.options;

import com.intellij.openapi.util.SystemInfo;

public class ShowSettingsUtil {
    public static String getSettingsMenuName() {
        return SystemInfo.isMac ? "Preferences" : "Settings";
    }
}
