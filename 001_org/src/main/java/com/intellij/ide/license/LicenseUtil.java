package com.intellij.ide.license;

import com.intellij.openapi.application.ApplicationManager;

/**
 * Licence actions the user starts from the licence dialogs.
 */
public class LicenseUtil {
    /** The user gave up on getting a licence: loading stops and the program shuts down. */
    public static void cancelLoading() {
        LicenseManager manager = LicenseManager.getInstance();
        manager.loading.set(false);
        manager.shutdown();
        ApplicationManager.getApplication().dispose();
    }
}
