// Stand-in of the host platform: told the one kind of connection a remote SDK uses.
package com.intellij.remote;

public interface RemoteSdkConnectionAcceptor {
    void ssh(RemoteCredentialsHolder cred);

    void vagrant(VagrantBasedCredentialsHolder cred);

    void deployment(WebDeploymentCredentialsHolder cred);

    void docker(DockerCredentialsHolder cred);
}
