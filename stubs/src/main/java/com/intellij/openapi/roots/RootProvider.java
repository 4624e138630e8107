// Stand-in of the host platform: the roots of an SDK or library, by kind.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface RootProvider {
    VirtualFile[] getFiles(OrderRootType rootType);
}
