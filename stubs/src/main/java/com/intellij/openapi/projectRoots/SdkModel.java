// Stand-in of the host platform: the SDKs an SDK settings page edits, before they are applied.
package com.intellij.openapi.projectRoots;

public interface SdkModel {
}
