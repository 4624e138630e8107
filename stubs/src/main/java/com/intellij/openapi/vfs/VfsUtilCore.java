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

    /** The path of the file under the ancestor, with the separator, or null if it is not under it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
        StringBuilder path = new StringBuilder();
        for (VirtualFile f = file; f != null; f = f.getParent()) {
            if (f.equals(ancestor)) return path.toString();
            path.insert(0, path.length() == 0 ? f.getName() : f.getName() + separator);
        }
        return null;
    }

    /**
     * Visits the file and, depth first, its children. A visit that answers skipTo(ancestor) ends the walk
     * up to that ancestor; that answer is returned when the ancestor is the start, else CONTINUE.
     */
    public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
        VirtualFileVisitor.Result result = visitor.visitFileEx(file);
        if (result.skipToParent != null) return result;
        if (!result.skipChildren && file.isDirectory()) {
            VirtualFile[] children = file.getChildren();
            if (children != null) {
                for (VirtualFile child : children) {
                    VirtualFileVisitor.Result childResult = visitChildrenRecursively(child, visitor);
                    if (childResult.skipToParent != null) {
                        if (!childResult.skipToParent.equals(file)) return childResult;
                        visitor.afterChildrenVisited(file);
                        return childResult;
                    }
                }
            }
            visitor.afterChildrenVisited(file);
        }
        return VirtualFileVisitor.CONTINUE;
    }

    public static String loadText(VirtualFile file) throws java.io.IOException {
        if (file == null) throw new java.io.FileNotFoundException("No file");
        return new String(file.contentsToByteArray(), file.getCharset());
    }

    public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
        return files.toArray(new VirtualFile[0]);
    }
}
