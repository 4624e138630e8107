/*
 * Background half of a license load that runs on a pooled thread. It requests a license for the
 * server URL and refreshes the manager's state once the request returns. Any of the three expected
 * failure types is caught and stored instead of propagating. At most one ref is filled, with
 * either the license or the failure, and both refs go to a LicenseUpdateCallback posted to the UI
 * thread in non-modal state.
 */
package com.intellij.ide.license;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Ref;

class LicenseManager$LicenseLoadRunnable$LicenseFetcher implements Runnable {
    final Application app;
    final LicenseManager$LicenseLoadRunnable loadRunnable;

    LicenseManager$LicenseLoadRunnable$LicenseFetcher(LicenseManager$LicenseLoadRunnable licenseLoadRunnable, Application anApplication) {
        this.loadRunnable = licenseLoadRunnable;
        this.app = anApplication;
    }

    @Override
    public void run() {
        final Ref licenseRef = new Ref(null);
        final Ref errorRef = new Ref(null);
        try {
            LicenseInfo2 license = loadRunnable.manager.requestLicense(loadRunnable.serverUrl);
            loadRunnable.manager.refreshState();
            licenseRef.set(license);
        } catch (NetworkFailure networkFailure) {
            errorRef.set(networkFailure);
        } catch (InvalidLicenseFailure invalidFailure) {
            errorRef.set(invalidFailure);
        } catch (ServerFailure serverFailure) {
            errorRef.set(serverFailure);
        }
        // Posted even when a failure was caught, so the UI side always learns the outcome of a
        // request that ended normally or with an expected failure.
        app.invokeLater(new LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback(this, errorRef, licenseRef), ModalityState.NON_MODAL);
    }
}
