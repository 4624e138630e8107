// Stand-in of the host platform: file helpers over java.io.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    public static String toSystemIndependentName(String path) {
        return path.replace('\\', '/');
    }

    public static String toSystemDependentName(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    public static boolean filesEqual(File a, File b) {
        if (a == null || b == null) return a == b;
        return a.getAbsoluteFile().toPath().normalize().equals(b.getAbsoluteFile().toPath().normalize());
    }

    public static int fileHashCode(File file) {
        return file == null ? 0 : file.getAbsoluteFile().toPath().normalize().hashCode();
    }

    public static boolean createIfDoesntExist(File file) {
        if (file.exists()) return true;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
            return file.createNewFile();
        }
        catch (IOException e) {
            return false;
        }
    }

    /** The files under the folder (and the folder itself) whose names match the regular expression. */
    public static List<File> findFilesByMask(java.util.regex.Pattern pattern, File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return result;
        for (File file : files) {
            if (file.isDirectory()) result.addAll(findFilesByMask(pattern, file));
            if (pattern.matcher(file.getName()).matches()) result.add(file);
        }
        return result;
    }

    public static String loadFile(File file) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Whether the file exists or could be created (its nearest existing ancestor is writable). */
    public static boolean ensureCanCreateFile(File file) {
        if (file.exists()) return file.canWrite();
        File parent = file.getAbsoluteFile().getParentFile();
        while (parent != null && !parent.exists()) parent = parent.getParentFile();
        return parent != null && parent.canWrite();
    }

    public static File getParentFile(File file) {
        return file.getParentFile();
    }

    /** The parts joined with the system's separator. */
    public static String join(String... parts) {
        return String.join(File.separator, parts);
    }

    /** Whether the two paths name the same file, case-insensitively where the file system is (Windows, macOS). */
    public static boolean pathsEqual(String path1, String path2) {
        if (path1 == null || path2 == null) return path1 == path2;
        String a = toSystemIndependentName(path1);
        String b = toSystemIndependentName(path2);
        String os = System.getProperty("os.name", "").toLowerCase();
        return os.startsWith("windows") || os.startsWith("mac") ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** Deletes the file or the folder with all it holds; whether it is gone. */
    public static boolean delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete() || !file.exists();
    }

    /** Makes the folder with the folders above it; whether it is there now. */
    public static boolean createDirectory(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }

    /** The path of the file from the base folder, '/' separated, with ".." for each level up; null if they share no root. */
    public static String getRelativePath(File base, File file) {
        final java.nio.file.Path from = base.getAbsoluteFile().toPath().normalize();
        final java.nio.file.Path to = file.getAbsoluteFile().toPath().normalize();
        if (from.getRoot() == null || !from.getRoot().equals(to.getRoot())) return null;
        return toSystemIndependentName(from.relativize(to).toString());
    }

    /** The name without its last extension: "index.js.coffee" gives "index.js". */
    public static String getNameWithoutExtension(String name) {
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Hands the file and, depth first, everything under it to the processor; false once it answered false. */
    public static boolean processFilesRecursively(File root, com.intellij.util.Processor<File> processor) {
        if (!processor.process(root)) return false;
        final File[] children = root.isDirectory() ? root.listFiles() : null;
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                if (!processFilesRecursively(child, processor)) return false;
            }
        }
        return true;
    }

    /** Writes the text (UTF-8) to the file, making its folder if needed. */
    public static void writeToFile(File file, String text) throws java.io.IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new java.io.IOException("Cannot create " + parent);
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
