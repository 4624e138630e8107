// Stand-in of the host platform: the in-memory file system of tests run inside the host; the stand-in
// keeps no files in it.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFile;

public class TempFileSystem extends com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem {
    private static final TempFileSystem ourInstance = new TempFileSystem();

    public static TempFileSystem getInstance() {
        return ourInstance;
    }

    public VirtualFile findFileByPath(String path) {
        return null;
    }

    @Override
    public String getProtocol() {
        return "temp";
    }
}
