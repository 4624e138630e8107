package com.jetbrains.plugins.webDeployment.config.sftp;

/**
 * The application-wide SFTP options, kept with the app-level servers.
 */
public class SftpAdvancedOptions implements Cloneable {
    @Override
    public SftpAdvancedOptions clone() {
        try {
            return (SftpAdvancedOptions) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
