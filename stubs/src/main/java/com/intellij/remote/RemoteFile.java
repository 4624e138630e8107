// Stand-in of the host platform: a path on a remote machine, which separates with '/' unless it is a Windows
// path ("C:\..."), which separates with '\'.
package com.intellij.remote;

public class RemoteFile {
    private final String myPath;

    private RemoteFile(String path) {
        myPath = path;
    }

    public static RemoteFile createRemoteFile(String parent, String name) {
        boolean windows = parent.length() > 1 && parent.charAt(1) == ':' && parent.indexOf('/') < 0;
        char separator = windows ? '\\' : '/';
        return new RemoteFile(parent.endsWith(String.valueOf(separator)) ? parent + name : parent + separator + name);
    }

    public String getPath() {
        return myPath;
    }

    @Override
    public String toString() {
        return myPath;
    }
}
