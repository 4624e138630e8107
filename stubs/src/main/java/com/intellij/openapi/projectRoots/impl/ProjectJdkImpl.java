// Stand-in of the host platform: an SDK with its name, kind, home and version.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;

/**
 * Keeps an SDK's home, version, additional data and roots per type; changes go through a
 * Modificator copy that commitChanges writes back.
 */
public class ProjectJdkImpl extends com.intellij.openapi.util.UserDataHolderBase implements Sdk {
    private final String myName;
    private final SdkTypeId mySdkType;
    private String myHomePath;
    private String myVersionString;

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

    public ProjectJdkImpl(String name, SdkTypeId sdkType) {
        this(name, sdkType, null, null);
    }

    private final java.util.Map<com.intellij.openapi.roots.OrderRootType, java.util.List<com.intellij.openapi.vfs.VirtualFile>> myRoots =
            new java.util.HashMap<>();

    @Override
    public com.intellij.openapi.roots.RootProvider getRootProvider() {
        // A root type that was never given roots yields an empty array.
        return rootType -> myRoots.getOrDefault(rootType, java.util.List.of()).toArray(new com.intellij.openapi.vfs.VirtualFile[0]);
    }

    @Override
    public com.intellij.openapi.projectRoots.SdkModificator getSdkModificator() {
        return new Modificator();
    }

    /** Works on a copy of the SDK's settings until commitChanges. */
    private class Modificator implements com.intellij.openapi.projectRoots.SdkModificator {
        private String myHome = myHomePath;
        private String myVersion = myVersionString;
        private com.intellij.openapi.projectRoots.SdkAdditionalData myData = myAdditionalData;
        private final java.util.Map<com.intellij.openapi.roots.OrderRootType, java.util.List<com.intellij.openapi.vfs.VirtualFile>> myNewRoots =
                new java.util.HashMap<>();

        Modificator() {
            // Copies each root list, so addRoot and removeRoot leave the SDK's roots alone until
            // commitChanges.
            myRoots.forEach((type, files) -> myNewRoots.put(type, new java.util.ArrayList<>(files)));
        }

        @Override
        public String getHomePath() {
            return myHome;
        }

        @Override
        public void setHomePath(String path) {
            myHome = path;
        }

        @Override
        public String getVersionString() {
            return myVersion;
        }

        @Override
        public void setVersionString(String versionString) {
            myVersion = versionString;
        }

        @Override
        public com.intellij.openapi.projectRoots.SdkAdditionalData getSdkAdditionalData() {
            return myData;
        }

        @Override
        public void setSdkAdditionalData(com.intellij.openapi.projectRoots.SdkAdditionalData data) {
            myData = data;
        }

        @Override
        public com.intellij.openapi.vfs.VirtualFile[] getRoots(com.intellij.openapi.roots.OrderRootType rootType) {
            return myNewRoots.getOrDefault(rootType, java.util.List.of()).toArray(new com.intellij.openapi.vfs.VirtualFile[0]);
        }

        @Override
        public void addRoot(com.intellij.openapi.vfs.VirtualFile root, com.intellij.openapi.roots.OrderRootType rootType) {
            java.util.List<com.intellij.openapi.vfs.VirtualFile> files = myNewRoots.computeIfAbsent(rootType, t -> new java.util.ArrayList<>());
            // Adding a root already listed for that type does nothing.
            if (!files.contains(root)) files.add(root);
        }

        @Override
        public void removeRoot(com.intellij.openapi.vfs.VirtualFile root, com.intellij.openapi.roots.OrderRootType rootType) {
            java.util.List<com.intellij.openapi.vfs.VirtualFile> files = myNewRoots.get(rootType);
            if (files != null) files.remove(root);
        }

        @Override
        public void removeAllRoots() {
            myNewRoots.clear();
        }

        @Override
        public void commitChanges() {
            myHomePath = myHome;
            myVersionString = myVersion;
            myAdditionalData = myData;
            // Roots are replaced as a whole, so types cleared with removeAllRoots are gone from
            // the SDK.
            myRoots.clear();
            myRoots.putAll(myNewRoots);
        }
    }
}
