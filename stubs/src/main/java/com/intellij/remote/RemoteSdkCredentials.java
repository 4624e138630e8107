// Stand-in of the host platform: a remote SDK's log-in together with its interpreter's properties.
package com.intellij.remote;

public interface RemoteSdkCredentials extends RemoteCredentials, RemoteSdkProperties {
}
