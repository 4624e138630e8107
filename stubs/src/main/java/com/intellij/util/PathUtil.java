// Stand-in of the host platform: path helpers.
package com.intellij.util;

import com.intellij.openapi.vfs.VirtualFile;

public class PathUtil {
    /** The local file behind a file; files of this stand-in are all local, so the file itself. */
    public static VirtualFile getLocalFile(VirtualFile file) {
        return file;
    }
}
