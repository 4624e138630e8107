package com.intellij.ide.license;

/**
 * The licence server failed to answer.
 */
public class ServerFailure extends LicenseFailure {
    public ServerFailure(String message) {
        super(message);
    }
}
