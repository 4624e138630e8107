/*
 * Starting point of a license load: running it hands a LicenseFetcher to a pooled background
 * thread, so the server request stays off the caller's thread. The delayed flag later decides
 * whether a network failure gets one retry.
 */
package com.intellij.ide.license;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

class LicenseManager$LicenseLoadRunnable implements Runnable {
    final String serverUrl;
    final boolean delayed;
    final LicenseManager manager;

    LicenseManager$LicenseLoadRunnable(LicenseManager licenseManager, String serverUrl, boolean delayed) {
        this.manager = licenseManager;
        this.serverUrl = serverUrl;
        this.delayed = delayed;
    }

    @Override
    public void run() {
        Application application = ApplicationManager.getApplication();
        application.executeOnPooledThread(new LicenseManager$LicenseLoadRunnable$LicenseFetcher(this, application));
    }
}
