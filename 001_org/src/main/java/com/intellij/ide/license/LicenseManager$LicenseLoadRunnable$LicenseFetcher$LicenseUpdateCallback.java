/*
 * Runs on the UI thread after a background license request and acts on what that request left in
 * the two refs. It first clears the manager's loading flag, then branches on the stored failure: a
 * network failure during a delayed check gets one synchronous retry, an invalid license shows its
 * message, and a server failure clears the notifier. A license found in newLicenseRef is stored
 * and applied. Otherwise the notifier is shown unless an error was already reported, and a
 * CancelHandler is queued.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.LicenseNotifier;
import com.intellij.licensing.data.Record;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;

class LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback implements Runnable {
    final Ref errorRef;
    final Ref newLicenseRef;
    final LicenseManager$LicenseLoadRunnable$LicenseFetcher fetcher;
    private static final String defaultMessage = "".intern();

    LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback(LicenseManager$LicenseLoadRunnable$LicenseFetcher licenseFetcher, Ref errorRef, Ref newLicenseRef) {
        this.fetcher = licenseFetcher;
        this.errorRef = errorRef;
        this.newLicenseRef = newLicenseRef;
    }

    @Override
    public void run() {
        // Records whether a failure branch already told the user something, so the generic
        // notifier is not shown a second time near the end.
        boolean errorShown = false;
        // Cleared first, so it is reset on every path, including the early return after a license
        // is applied.
        fetcher.loadRunnable.manager.loading.set(false);
        // Null when the request succeeded; then none of the branches below match, and only
        // newLicenseRef decides the outcome.
        LicenseFailure failure = (LicenseFailure) errorRef.get();

        if (failure instanceof NetworkFailure) {
            if (fetcher.loadRunnable.delayed) {
                // delayed check: retry once before reporting the network problem
                LicenseInfo2 license = null;
                String errorMsg = null;
                try {
                    license = fetcher.loadRunnable.manager.fetchLicense(fetcher.loadRunnable.serverUrl, false);
                } catch (LicenseManager.LicenseException e) {
                    errorMsg = e.getMessage();
                } catch (LicenseManager.LicenseParseException e) {
                }
                // Overwrites the ref with the retry's result, which is null if the retry threw, so
                // the check below sees the retry's outcome.
                newLicenseRef.set(license);
                if (license == null) {
                    // errorMsg stays null when the retry failed with a parse error rather than a
                    // LicenseException.
                    LicenseManager.reportNetworkError((NetworkFailure) failure, errorMsg);
                    errorShown = true;
                }
            }
        } else if (failure instanceof InvalidLicenseFailure) {
            errorShown = true;
            String failureMessage = failure.getMessage();
            LicenseNotifier notifier = fetcher.loadRunnable.manager.getNotifier();
            // A blank or whitespace-only failure message is replaced by the class default.
            String errorMessage = StringUtil.isEmptyOrSpaces(failureMessage) ? defaultMessage : failureMessage;
            notifier.showMessage(errorMessage);
        } else if (failure instanceof ServerFailure) {
            fetcher.loadRunnable.manager.getNotifier().clear();
            errorShown = true;
        }
        LicenseInfo2 newLicense = (LicenseInfo2) newLicenseRef.get();
        if (newLicense != null) {
            // The license is persisted and then applied, and the return skips both the notifier
            // and the cancel handler.
            fetcher.loadRunnable.manager.storeRecord((Record) newLicense);
            fetcher.loadRunnable.manager.applyLicense(newLicense);
            return;
        }
        if (!errorShown) {
            fetcher.loadRunnable.manager.getNotifier().show();
        }
        // Reached only when no license was applied; the queued handler makes a cancel stop loading
        // and count as a shutdown.
        fetcher.loadRunnable.manager.taskQueue.schedule(new LicenseManager$LicenseLoadRunnable$LicenseFetcher$LicenseUpdateCallback$CancelHandler(this), null, null);
    }
}
