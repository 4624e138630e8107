// Stand-in of the host platform: a module's dependency on its SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.projectRoots.Sdk;

public interface JdkOrderEntry extends OrderEntry {
    Sdk getJdk();
}
