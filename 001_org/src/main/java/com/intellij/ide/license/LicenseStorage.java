/*
 * Base license provider that keeps a license timestamp in a per-build cache file under the config
 * directory and lets subclasses turn a timestamp into a LicenseRecord through loadRecord.
 * saveRecord writes the record's timestamp bit-inverted as a single long, and readStoredLicense
 * reads it back, inverts it again and passes it to loadRecord. A missing or unreadable file gives
 * null. requireRecord instead asks for a record at the current time and throws if none comes back.
 * Messages and path parts come from a string table filled once when the class loads.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.LicenseNotifier;
import com.intellij.ide.license.LicenseProvider;
import com.intellij.licensing.data.Record;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.io.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseStorage implements LicenseProvider {
    private final LicenseNotifier provider;
    public static boolean debugFlag = false;

    public LicenseStorage(LicenseNotifier provider) {
        this.provider = provider;
    }

    @Override
    public LicenseNotifier getProvider() {
       return provider;
    }

    @Override
    public LicenseInfo2 createRecord(final String licenseKey, final long licNumber, final String licenseID, final String licenseeName, final int licType, final Date issueDate) {
        // Builds the record straight from the given fields; nothing is read from or written to the
        // cache file.
        return new LicenseInfo2(licenseKey, licNumber, licenseID, licenseeName, licType, issueDate);
    }

    @Override
    @Nullable
    public Record readStoredLicense() {
        File file = getCacheFile();
        if (file.exists()) {
            try {
                DataInputStream stream = new DataInputStream(new FileInputStream(file));
                // the timestamp is stored bit-inverted
                long timeStamp  = ~stream.readLong();
                // Only the first eight bytes are read; any data after them is ignored.
                stream.close();
                return loadRecord(timeStamp);
            } catch (IOException ignored) {}
        }
        // Reached when the file is missing or reading failed, including a file shorter than eight
        // bytes.
        return null;
    }

    /**
     * Subclasses map a millisecond timestamp to a record, or return null when none applies;
     * requireRecord treats null as failure.
     */
    abstract protected LicenseRecord loadRecord(final long timestamp);

    @NotNull @Override
    public LicenseRecord requireRecord() {
        // Uses the current time rather than the stored timestamp.
        Date date = new Date();
        try {
            final LicenseRecord record = loadRecord(date.getTime());
            // A null record becomes an IllegalStateException whose message is formatted from table
            // entries.
            if (record == null)
            throw new IllegalStateException(String.format(resourceStrings[0], resourceStrings[2], resourceStrings[1]));
            return record;
        } catch (IllegalStateException e) {
            throw e;
        }
    }

    @Override
    public boolean saveRecord(LicenseRecord record) {
        try {
            File file = getCacheFile();
            FileUtil.createIfDoesntExist(file);
            DataOutputStream stream = new DataOutputStream(new FileOutputStream(file));
            // Example: a timestamp of 1000 is written as ~1000, which is -1001, and
            // readStoredLicense applies ~ again to get 1000 back.
            stream.writeLong(~record.getTimestamp().getTime());
            stream.close();
            return true;
        } catch (IOException ioFault) {
            // A write failure is shown in an unparented dialog and returned as false instead of
            // being thrown.
            JOptionPane.showMessageDialog(null, resourceStrings[5] + ioFault.getMessage());
            return false;
        }
    }

    /**
     * The path joins the config directory, a fixed subdirectory, the subclass prefix, a build
     * string and a suffix, so each build string maps to its own file.
     */
    protected File getCacheFile() {
        ApplicationInfoEx appInfo = getAppInfo();
        // The application's own build number is used only when the application is EAP and the
        // subclass reports no EAP build; otherwise the subclass supplies the build string.
        boolean eapBuild = appInfo.isEAP() && !isEapBuild();

        String buildString = eapBuild ? appInfo.getBuild().asString() : getBuildString();
        return new File(PathManager.getConfigPath() + File.separator + resourceStrings[3] + File.separator + getFilePrefix() + buildString + resourceStrings[4]);
    }

    protected static ApplicationInfoEx getAppInfo() {
        return ApplicationInfoImpl.getShadowInstance();
    }
    protected @NotNull Date getMajorReleaseDate() {
        Date date = getAppInfo().getMajorReleaseBuildDate().getTime();
        // A missing date is turned into an IllegalStateException so the method keeps its @NotNull
        // contract.
        if (date == null)
        throw new IllegalStateException(String.format(resourceStrings[8], resourceStrings[7], resourceStrings[6]));
        else  return date;
    }

    /**
     * Nine entries used as message formats, cache path parts and dialog text, filled once by the
     * static block below.
     */
    private static final String[] resourceStrings;
    static {
        resourceStrings = new String[9];
        String tmp = "";
        boolean continue_decoding = true;
        // Each pass XORs every char of tmp with a key chosen by its position, stores the result in
        // slot i, and moves the decode state on; states -1 through 7 give nine passes, one for
        // each slot.
        for (int i=0, decode=-1; continue_decoding ; ) {
            final char[] chars = tmp.toCharArray();
            for (int idx = 0, length = chars.length; idx < length; ++idx) {
                // The key repeats every five characters, so positions 0, 5 and 10 share the same
                // key.
                switch ( idx % 5) {
                    case 0: chars[idx] ^= 45; break;
                    case 1: chars[idx] ^= 1; break;
                    case 2: chars[idx] ^= 99; break;
                    case 3: chars[idx] ^= 6; break;
                    default: chars[idx] ^= 18; break;
                }
            }
            final String decoded = new String(chars).intern();
            switch (decode) {
                case -1: resourceStrings[i++] = decoded; tmp = ""; decode = 0; continue;
                case 0:  resourceStrings[i++] = decoded; tmp = ""; decode = 1; continue;
                case 1:  resourceStrings[i++] = decoded; tmp = ""; decode = 2; continue;
                case 2:  resourceStrings[i++] = decoded; tmp = ""; decode = 3; continue;
                case 3:  resourceStrings[i++] = decoded; tmp = ""; decode = 4; continue;
                case 4:  resourceStrings[i++] = decoded; tmp = ""; decode = 5; continue;
                case 5:  resourceStrings[i++] = decoded; tmp = ""; decode = 6; continue;
                case 6:  resourceStrings[i++] = decoded; tmp = ""; decode = 7; continue;
                // The last state fills slot 8 and stops the loop by clearing the flag, which the
                // outer loop then checks.
                case 7:  resourceStrings[i++] = decoded; continue_decoding = false;
            }
        }
    }
}
