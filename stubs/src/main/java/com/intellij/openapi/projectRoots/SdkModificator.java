// Stand-in of the host platform: a changeable copy of an SDK's settings; commitChanges writes them back to the SDK.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface SdkModificator {
    String getHomePath();

    void setHomePath(String path);

    String getVersionString();

    void setVersionString(String versionString);

    SdkAdditionalData getSdkAdditionalData();

    void setSdkAdditionalData(SdkAdditionalData data);

    VirtualFile[] getRoots(OrderRootType rootType);

    void addRoot(VirtualFile root, OrderRootType rootType);

    void removeRoot(VirtualFile root, OrderRootType rootType);

    void removeAllRoots();

    void commitChanges();
}
