/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.intellij.ide.license;

public class LicenseWrapperException extends Exception {
    public static boolean debugEnabled = false;

    public LicenseWrapperException(Throwable cause) {
        super(cause);
    }
}
