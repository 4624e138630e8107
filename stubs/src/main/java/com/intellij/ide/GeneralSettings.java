// Stand-in of the host platform: general options of the program.
package com.intellij.ide;

public class GeneralSettings {
    private static final GeneralSettings INSTANCE = new GeneralSettings();
    private boolean myShowTipsOnStartup = true;

    public static GeneralSettings getInstance() {
        return INSTANCE;
    }

    public boolean isShowTipsOnStartup() {
        return myShowTipsOnStartup;
    }

    public void setShowTipsOnStartup(boolean showTipsOnStartup) {
        myShowTipsOnStartup = showTipsOnStartup;
    }
}
