// Stand-in of the host platform: virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil {
    public static VirtualFile getUserHomeDir() {
        String home = System.getProperty("user.home");
        return home == null ? null : LocalFileSystem.getInstance().findFileByIoFile(new File(home));
    }
}
