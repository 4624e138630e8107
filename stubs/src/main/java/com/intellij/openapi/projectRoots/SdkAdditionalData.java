// Stand-in of the host platform: what an SDK type keeps about an SDK besides its name, home and version.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
    Object clone() throws CloneNotSupportedException;
}
