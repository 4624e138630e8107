// Stand-in of the host platform: the one connection of a remote SDK, of any kind; setting one kind drops the
// others. Saved as attributes of the SDK's element, under the kind's type name.
package com.intellij.remote;

import org.jdom.Element;

/**
 * Holds at most one connection, because each setter clears all four fields first. switchType, save
 * and getId look at the fields in the order SSH, Vagrant, web deployment, Docker.
 */
public class RemoteConnectionCredentialsWrapper {
    private static final String TYPE = "CREDENTIALS_TYPE";
    private RemoteCredentialsHolder mySsh;
    private VagrantBasedCredentialsHolder myVagrant;
    private WebDeploymentCredentialsHolder myDeployment;
    private DockerCredentialsHolder myDocker;

    private void clear() {
        mySsh = null;
        myVagrant = null;
        myDeployment = null;
        myDocker = null;
    }

    public void setPlainSshCredentials(RemoteCredentialsHolder credentials) {
        clear();
        mySsh = credentials;
    }

    public void setVagrantConnectionType(VagrantBasedCredentialsHolder credentials) {
        clear();
        myVagrant = credentials;
    }

    public void setWebDeploymentCredentials(WebDeploymentCredentialsHolder credentials) {
        clear();
        myDeployment = credentials;
    }

    public void setDockerDeploymentCredentials(DockerCredentialsHolder credentials) {
        clear();
        myDocker = credentials;
    }

    public void switchType(RemoteSdkConnectionAcceptor acceptor) {
        if (mySsh != null) acceptor.ssh(mySsh);
        else if (myVagrant != null) acceptor.vagrant(myVagrant);
        else if (myDeployment != null) acceptor.deployment(myDeployment);
        else if (myDocker != null) acceptor.docker(myDocker);
    }

    /**
     * When no connection is set, no attribute is written.
     */
    public void save(Element element) {
        switchType(new RemoteSdkConnectionAcceptor() {
            @Override
            public void ssh(RemoteCredentialsHolder cred) {
                element.setAttribute(TYPE, CredentialsType.SSH_HOST.name());
                cred.save(element);
            }

            @Override
            public void vagrant(VagrantBasedCredentialsHolder cred) {
                element.setAttribute(TYPE, CredentialsType.VAGRANT.name());
                cred.save(element);
            }

            @Override
            public void deployment(WebDeploymentCredentialsHolder cred) {
                element.setAttribute(TYPE, CredentialsType.WEB_DEPLOYMENT.name());
                cred.save(element);
            }

            @Override
            public void docker(DockerCredentialsHolder cred) {
                element.setAttribute(TYPE, CredentialsType.DOCKER.name());
                cred.save(element);
            }
        });
    }

    /** Names the connection: its scheme and where it goes ("ssh://user@host:22"); "" when there is none. */
    public String getId() {
        if (mySsh != null) return "ssh://" + mySsh.getId();
        if (myVagrant != null) return "vagrant://" + myVagrant.getVagrantFolder();
        if (myDeployment != null) return "sftp://" + myDeployment.getWebServerName();
        if (myDocker != null) return "docker://" + myDocker.getImageName();
        return "";
    }
}
