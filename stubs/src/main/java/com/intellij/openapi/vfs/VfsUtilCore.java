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
}
