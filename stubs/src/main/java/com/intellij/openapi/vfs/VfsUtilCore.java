// Stand-in of the host platform: helpers over virtual files.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
    /** Whether the ancestor holds the file; with strict false, a file counts as its own ancestor. */
    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        VirtualFile current = strict ? file.getParent() : file;
        while (current != null) {
            if (current.equals(ancestor)) return true;
            current = current.getParent();
        }
        return false;
    }

    /** "file:///a/b" gives "/a/b"; a text without a protocol is taken as a path already. */
    public static String urlToPath(String url) {
        if (url == null) return "";
        int index = url.indexOf("://");
        return index >= 0 ? url.substring(index + 3) : url;
    }

    public static String pathToUrl(String path) {
        return LocalFileSystem.PROTOCOL + "://" + path;
    }
}
