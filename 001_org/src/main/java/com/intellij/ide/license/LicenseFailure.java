package com.intellij.ide.license;

/**
 * Why a licence could not be obtained.
 */
public abstract class LicenseFailure extends Exception {
    protected LicenseFailure(String message) {
        super(message);
    }
}
