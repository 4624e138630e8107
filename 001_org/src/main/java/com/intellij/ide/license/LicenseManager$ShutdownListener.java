/*
 * Application listener that shuts down the license manager when the application reports that it is
 * exiting.
 */
package com.intellij.ide.license;

import com.intellij.openapi.application.ApplicationAdapter;

class LicenseManager$ShutdownListener extends ApplicationAdapter {
    final LicenseManager manager;

    LicenseManager$ShutdownListener(LicenseManager licenseManager) {
        this.manager = licenseManager;
    }

    @Override
    public void applicationExiting() {
        this.manager.shutdown();
    }
}
