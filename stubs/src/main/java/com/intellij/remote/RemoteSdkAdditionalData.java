// Stand-in of the host platform: what an SDK type keeps about an interpreter on another machine.
package com.intellij.remote;

import com.intellij.openapi.projectRoots.SdkAdditionalData;

public interface RemoteSdkAdditionalData<T extends RemoteSdkCredentials>
    extends SdkAdditionalData, RemoteSdkCredentialsProducer<T>, RemoteSdkProperties {
    void completeInitialization();

    String getConnectionCredentialId();

    void setVagrantConnectionType(VagrantBasedCredentialsHolder vagrantBasedCredentials);

    void setSshCredentials(RemoteCredentialsHolder credentials);

    void setDeploymentConnectionType(WebDeploymentCredentialsHolder credentials);

    void setDockerConnectionType(DockerCredentialsHolder credentials);

    CredentialsType getRemoteConnectionType();

    void switchOnConnectionType(RemoteSdkConnectionAcceptor acceptor);
}
