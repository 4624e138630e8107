// Stand-in of the host platform: common texts of the user interface.
package com.intellij;

public class CommonBundle {
    public static String settingsActionPath() {
        return "File | Settings";
    }

    public static String getOkButtonText() {
        return "OK";
    }
}
