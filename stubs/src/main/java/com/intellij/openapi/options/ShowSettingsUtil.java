// Stand-in of the host platform: opens the settings dialog; names it as the system's menu does.
package com.intellij.openapi.options;

import com.intellij.openapi.util.SystemInfo;

public class ShowSettingsUtil {
    public static String getSettingsMenuName() {
        return SystemInfo.isMac ? "Preferences" : "Settings";
    }

    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    /** Points the user to the settings page of that name; without a display it is logged. */
    public void showSettingsDialog(com.intellij.openapi.project.Project project, String nameToSelect) {
        final String message = "Open " + getSettingsMenuName() + " | " + nameToSelect;
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            com.intellij.openapi.diagnostic.Logger.getInstance(ShowSettingsUtil.class).info(message);
            return;
        }
        javax.swing.JOptionPane.showMessageDialog(null, message, getSettingsMenuName(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }
}
