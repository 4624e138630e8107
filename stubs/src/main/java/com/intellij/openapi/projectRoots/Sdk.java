// Stand-in of the host platform: an SDK (an interpreter or a JDK) set up in the program.
package com.intellij.openapi.projectRoots;

public interface Sdk {
    String getName();

    String getHomePath();

    SdkTypeId getSdkType();

    String getVersionString();

    /** What the SDK's type keeps about it besides name, home and version; null if nothing. */
    default SdkAdditionalData getSdkAdditionalData() {
        return null;
    }
}
