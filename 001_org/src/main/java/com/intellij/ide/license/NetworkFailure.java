package com.intellij.ide.license;

/**
 * The licence server could not be reached.
 */
public class NetworkFailure extends LicenseFailure {
    public NetworkFailure(String message) {
        super(message);
    }
}
