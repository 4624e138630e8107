// Stand-in of the host platform: virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil {
    public static VirtualFile getUserHomeDir() {
        String home = System.getProperty("user.home");
        return home == null ? null : LocalFileSystem.getInstance().findFileByIoFile(new File(home));
    }

    /** The path of the folder holding the file or folder at the path ('/' separated), or null if it has none. */
    public static String getParentDir(String path) {
        if (path == null) return null;
        int end = path.length();
        while (end > 1 && path.charAt(end - 1) == '/') end--;
        int slash = path.lastIndexOf('/', end - 1);
        if (slash < 0) return null;
        return slash == 0 ? "/" : path.substring(0, slash);
    }

    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        return VfsUtilCore.isAncestor(ancestor, file, strict);
    }

    public static String urlToPath(String url) {
        return VfsUtilCore.urlToPath(url);
    }

    public static String pathToUrl(String path) {
        return VfsUtilCore.pathToUrl(path);
    }

    /** Writes the text to the file in its charset. */
    public static void saveText(VirtualFile file, String text) throws java.io.IOException {
        try (java.io.OutputStream out = file.getOutputStream(VfsUtil.class)) {
            out.write(text.getBytes(file.getCharset()));
        }
    }

    /**
     * The path that leads from the folder src to the file, with ".." for each step up to the folders' common
     * ancestor; null when they have none.
     */
    public static String getPath(VirtualFile src, VirtualFile file, char separatorChar) {
        for (VirtualFile ancestor = src; ancestor != null; ancestor = ancestor.getParent()) {
            final String down = VfsUtilCore.getRelativePath(file, ancestor, separatorChar);
            if (down == null) continue;
            final StringBuilder path = new StringBuilder();
            for (VirtualFile up = src; !up.equals(ancestor); up = up.getParent()) {
                path.append("..").append(separatorChar);
            }
            path.append(down);
            if (path.length() > 0 && path.charAt(path.length() - 1) == separatorChar) path.setLength(path.length() - 1);
            return path.toString();
        }
        return null;
    }
}
