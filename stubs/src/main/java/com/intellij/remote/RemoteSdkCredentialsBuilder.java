// Stand-in of the host platform: copies log-in data between holders.
package com.intellij.remote;

public class RemoteSdkCredentialsBuilder {
    public static void copyCredentials(RemoteCredentials from, RemoteCredentialsHolder to) {
        to.setHost(from.getHost());
        to.setPort(from.getPort());
        to.setUserName(from.getUserName());
        to.setPassword(from.getPassword());
    }
}
