// Stand-in of the host platform: identifies a kind of SDK.
package com.intellij.openapi.projectRoots;

public interface SdkTypeId {
    String getName();
}
