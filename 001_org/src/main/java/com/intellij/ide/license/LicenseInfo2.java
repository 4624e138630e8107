/*
 * Holds one licence's fields. It implements both Record interfaces, so the same object can be
 * passed to code expecting either.
 */
package com.intellij.ide.license;

import com.intellij.licensing.data.Record;

import java.util.Date;

/**
 * A licence: its key, number, id, licensee, type and issue date.
 */
public class LicenseInfo2 implements Record, com.intellij.licensing.model.Record {
    /**
     * Only the key and the licensee have getters; the other fields are kept but not read through
     * this class.
     */
    private final String licenseKey;
    private final long licNumber;
    private final String licenseID;
    private final String licenseeName;
    private final int licType;
    private final Date issueDate;

    public LicenseInfo2(String licenseKey, long licNumber, String licenseID, String licenseeName, int licType, Date issueDate) {
        this.licenseKey = licenseKey;
        this.licNumber = licNumber;
        this.licenseID = licenseID;
        this.licenseeName = licenseeName;
        this.licType = licType;
        this.issueDate = issueDate;
    }

    /**
     * Satisfies the getKey of the implemented Record interfaces; LicenseManager.storeRecord reads
     * the key through it.
     */
    @Override
    public String getKey() {
        return licenseKey;
    }

    public String getLicenseeName() {
        return licenseeName;
    }
}
