package com.intellij.ide.license;

/**
 * The licence is not valid.
 */
public class InvalidLicenseFailure extends LicenseFailure {
    public InvalidLicenseFailure(String message) {
        super(message);
    }
}
