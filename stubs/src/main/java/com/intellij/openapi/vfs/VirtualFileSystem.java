// Stand-in of the host platform: a file system that virtual files belong to.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
    public abstract String getProtocol();

    public abstract VirtualFile findFileByPath(String path);

    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
    }
}
