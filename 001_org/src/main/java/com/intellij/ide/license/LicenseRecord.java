package com.intellij.ide.license;

import com.intellij.licensing.data.Record;

import java.util.Date;

/**
 * The licence key kept in the store, with the time it was stored.
 */
public class LicenseRecord implements Record {
    private final String key;
    private final Date timestamp;

    public LicenseRecord(String key, Date timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
