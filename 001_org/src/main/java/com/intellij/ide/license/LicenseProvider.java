package com.intellij.ide.license;

import com.intellij.licensing.data.Record;

import java.util.Date;

/**
 * Makes, reads and keeps licence records.
 */
public interface LicenseProvider {
    LicenseNotifier getProvider();

    LicenseInfo2 createRecord(String licenseKey, long licNumber, String licenseID, String licenseeName, int licType, Date issueDate);

    Record readStoredLicense();

    LicenseRecord requireRecord();

    boolean saveRecord(LicenseRecord record);

    /** The start of the store's file name. */
    String getFilePrefix();

    /** The build the store's file belongs to. */
    String getBuildString();

    boolean isEapBuild();
}
