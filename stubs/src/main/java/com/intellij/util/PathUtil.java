// Stand-in of the host platform: path helpers.
package com.intellij.util;

import com.intellij.openapi.vfs.VirtualFile;

public class PathUtil {
    /** The local file behind a file; files of this stand-in are all local, so the file itself. */
    public static VirtualFile getLocalFile(VirtualFile file) {
        return file;
    }

    /** The jar (or classes folder) the class was loaded from. */
    public static String getJarPathForClass(Class<?> aClass) {
        try {
            return new java.io.File(aClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        }
        catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path without its last part ("/a/b" gives "/a"); "" when there is no parent. */
    public static String getParentPath(String path) {
        String independent = path.replace('\\', '/');
        int index = independent.lastIndexOf('/');
        return index < 0 ? "" : path.substring(0, index);
    }
}
