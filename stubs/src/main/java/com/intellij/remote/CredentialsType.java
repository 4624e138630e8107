// Stand-in of the host platform: the kinds of connection to a remote interpreter's machine.
package com.intellij.remote;

public enum CredentialsType {
    SSH_HOST, VAGRANT, WEB_DEPLOYMENT, DOCKER
}
