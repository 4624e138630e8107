/*
 * Cancel action that the update callback schedules on the task queue when no new license was
 * applied. Cancelling stops license loading, and the handler reports that a cancel is treated as a
 * shutdown.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.callback.CancelCallback;

class LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback$CancelHandler extends CancelCallback {
    final LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback callback;

    LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback$CancelHandler(LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback licenseUpdateCallback) {
        this.callback = licenseUpdateCallback;
    }

    @Override
    public void cancel() {
        LicenseUtil.cancelLoading();
    }

    @Override
    public boolean cancelMeansShutdown() {
        return true;
    }
}
