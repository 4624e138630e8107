// Stand-in of the host platform: the insides of jar files. Jars are not opened by this stand-in, so a jar has no root.
package com.intellij.openapi.vfs;

public class JarFileSystem {
    private static final JarFileSystem ourInstance = new JarFileSystem();

    public static JarFileSystem getInstance() {
        return ourInstance;
    }

    public VirtualFile getJarRootForLocalFile(VirtualFile file) {
        return null;
    }
}
