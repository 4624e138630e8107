// Stand-in of the host platform: an SDK (an interpreter or a JDK) set up in the program.
package com.intellij.openapi.projectRoots;

public interface Sdk extends com.intellij.openapi.util.UserDataHolder {
    String getName();

    String getHomePath();

    SdkTypeId getSdkType();

    String getVersionString();

    /** What the SDK's type keeps about it besides name, home and version; null if nothing. */
    default SdkAdditionalData getSdkAdditionalData() {
        return null;
    }

    default com.intellij.openapi.vfs.VirtualFile getHomeDirectory() {
        String home = getHomePath();
        return home == null ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(home);
    }

    /** The SDK's roots; none unless the SDK keeps them. */
    default com.intellij.openapi.roots.RootProvider getRootProvider() {
        return rootType -> new com.intellij.openapi.vfs.VirtualFile[0];
    }

    default SdkModificator getSdkModificator() {
        throw new UnsupportedOperationException("The SDK " + getName() + " can't be changed");
    }
}
