// Stand-in of the host platform: an SDK (an interpreter or a JDK) set up in the program.
package com.intellij.openapi.projectRoots;

public interface Sdk {
    String getName();

    String getHomePath();

    SdkTypeId getSdkType();

    String getVersionString();
}
