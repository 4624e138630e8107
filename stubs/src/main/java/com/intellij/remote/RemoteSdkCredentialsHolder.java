// Stand-in of the host platform: a remote SDK's SSH log-in together with its interpreter's properties.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;

import java.util.List;

/**
 * Unlike the platform's class, this stub doesn't override load and save, so the inherited ones
 * read and write only host, port and user name. Interpreter path, helpers path, remote roots and
 * flags are not written to or read from the element with them.
 */
public class RemoteSdkCredentialsHolder extends RemoteCredentialsHolder implements RemoteSdkCredentials {
    private final RemoteSdkPropertiesHolder myProperties;

    public RemoteSdkCredentialsHolder(String helpersDefaultDirName) {
        myProperties = new RemoteSdkPropertiesHolder(helpersDefaultDirName);
    }

    @Override
    public String getInterpreterPath() {
        return myProperties.getInterpreterPath();
    }

    @Override
    public void setInterpreterPath(String interpreterPath) {
        myProperties.setInterpreterPath(interpreterPath);
    }

    @Override
    public String getHelpersPath() {
        return myProperties.getHelpersPath();
    }

    @Override
    public void setHelpersPath(String helpersPath) {
        myProperties.setHelpersPath(helpersPath);
    }

    @Override
    public String getDefaultHelpersName() {
        return myProperties.getDefaultHelpersName();
    }

    @Override
    public PathMappingSettings getPathMappings() {
        return myProperties.getPathMappings();
    }

    @Override
    public void setPathMappings(PathMappingSettings pathMappings) {
        myProperties.setPathMappings(pathMappings);
    }

    @Override
    public boolean isHelpersVersionChecked() {
        return myProperties.isHelpersVersionChecked();
    }

    @Override
    public void setHelpersVersionChecked(boolean helpersVersionChecked) {
        myProperties.setHelpersVersionChecked(helpersVersionChecked);
    }

    @Override
    public void setSdkId(String sdkId) {
        myProperties.setSdkId(sdkId);
    }

    @Override
    public String getSdkId() {
        return myProperties.getSdkId();
    }

    @Override
    public boolean isValid() {
        return myProperties.isValid();
    }

    @Override
    public void setValid(boolean valid) {
        myProperties.setValid(valid);
    }

    @Override
    public boolean isInitialized() {
        return myProperties.isInitialized();
    }

    @Override
    public void setInitialized(boolean initialized) {
        myProperties.setInitialized(initialized);
    }

    @Override
    public void addRemoteRoot(String remoteRoot) {
        myProperties.addRemoteRoot(remoteRoot);
    }

    @Override
    public void clearRemoteRoots() {
        myProperties.clearRemoteRoots();
    }

    @Override
    public List<String> getRemoteRoots() {
        return myProperties.getRemoteRoots();
    }

    @Override
    public void setRemoteRoots(List<String> remoteRoots) {
        myProperties.setRemoteRoots(remoteRoots);
    }
}
