// Stand-in of the host platform: what a remote SDK knows of its interpreter and its helper scripts there.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;

import java.util.List;

public interface RemoteSdkProperties {
    String getInterpreterPath();

    void setInterpreterPath(String interpreterPath);

    String getHelpersPath();

    void setHelpersPath(String helpersPath);

    String getDefaultHelpersName();

    PathMappingSettings getPathMappings();

    void setPathMappings(PathMappingSettings pathMappings);

    boolean isHelpersVersionChecked();

    void setHelpersVersionChecked(boolean helpersVersionChecked);

    void setSdkId(String sdkId);

    String getSdkId();

    boolean isValid();

    void setValid(boolean valid);

    boolean isInitialized();

    void setInitialized(boolean initialized);

    void addRemoteRoot(String remoteRoot);

    void clearRemoteRoots();

    List<String> getRemoteRoots();

    void setRemoteRoots(List<String> remoteRoots);
}
