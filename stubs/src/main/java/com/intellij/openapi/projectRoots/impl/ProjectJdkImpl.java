// Stand-in of the host platform: an SDK with its name, kind, home and version.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;

public class ProjectJdkImpl implements Sdk {
    private final String myName;
    private final SdkTypeId mySdkType;
    private final String myHomePath;
    private final String myVersionString;

    public ProjectJdkImpl(String name, SdkTypeId sdkType, String homePath, String versionString) {
        myName = name;
        mySdkType = sdkType;
        myHomePath = homePath;
        myVersionString = versionString;
    }

    @Override
    public String getName() {
        return myName;
    }

    @Override
    public String getHomePath() {
        return myHomePath;
    }

    @Override
    public SdkTypeId getSdkType() {
        return mySdkType;
    }

    @Override
    public String getVersionString() {
        return myVersionString;
    }

    @Override
    public String toString() {
        return myName;
    }

    private com.intellij.openapi.projectRoots.SdkAdditionalData myAdditionalData;

    @Override
    public com.intellij.openapi.projectRoots.SdkAdditionalData getSdkAdditionalData() {
        return myAdditionalData;
    }

    public void setSdkAdditionalData(com.intellij.openapi.projectRoots.SdkAdditionalData additionalData) {
        myAdditionalData = additionalData;
    }
}
