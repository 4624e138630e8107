// Stand-in of the host platform: how to log in to a remote machine.
package com.intellij.remote;

public interface RemoteCredentials {
    String getHost();

    int getPort();

    String getUserName();

    String getPassword();
}
