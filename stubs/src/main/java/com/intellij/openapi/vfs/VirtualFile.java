// Stand-in of the host platform: a file or folder of a file system.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile {
    public abstract String getName();

    public abstract String getPath();

    public abstract boolean isDirectory();

    public abstract boolean isValid();

    public abstract boolean isWritable();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract byte[] contentsToByteArray() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream(Object requestor) throws IOException;

    public abstract long getLength();

    public abstract long getTimeStamp();

    public abstract VirtualFileSystem getFileSystem();

    public String getUrl() {
        return getFileSystem().getProtocol() + "://" + getPath();
    }

    public boolean exists() {
        return isValid();
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Always UTF-8 in this stub, whatever the file's bytes or the encoding settings, while the
     * platform gives the charset detected or set for the file.
     */
    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    public VirtualFile findChild(String name) {
        VirtualFile[] children = getChildren();
        if (children == null) return null;
        for (VirtualFile child : children) {
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    public VirtualFile findFileByRelativePath(String relativePath) {
        VirtualFile file = this;
        for (String part : relativePath.replace('\\', '/').split("/")) {
            if (file == null) return null;
            if (part.isEmpty() || part.equals(".")) continue;
            file = part.equals("..") ? file.getParent() : file.findChild(part);
        }
        return file;
    }

    /**
     * Does nothing in this stub, while the platform rereads the file, and with recursive its
     * children, from the disk.
     */
    public void refresh(boolean asynchronous, boolean recursive) {
    }

    @Override
    public String toString() {
        return getUrl();
    }

    /** The file's type, by its name. */
    public com.intellij.openapi.fileTypes.FileType getFileType() {
        return com.intellij.openapi.fileTypes.FileTypes.getFileTypeByFileName(getName());
    }

    public String getPresentableUrl() {
        return getPath().replace('/', java.io.File.separatorChar);
    }

    /** The name as the host shows it in trees. */
    public String getPresentableName() {
        return getName();
    }

    /** Makes an empty file of the name in this folder. */
    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        // The requestor is ignored and no file event is sent here, while the platform passes the
        // requestor to the creation event its listeners hear.
        final java.io.File file = new java.io.File(getPath(), name);
        if (!file.createNewFile()) throw new IOException("File " + file + " already exists");
        final VirtualFile child = getFileSystem().refreshAndFindFileByPath(file.getPath());
        if (child == null) throw new IOException("Cannot find " + file);
        return child;
    }

    /** Makes a folder of the name in this folder. */
    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
        final java.io.File dir = new java.io.File(getPath(), name);
        if (!dir.mkdir()) throw new IOException("Cannot create folder " + dir);
        final VirtualFile child = getFileSystem().refreshAndFindFileByPath(dir.getPath());
        if (child == null) throw new IOException("Cannot find " + dir);
        return child;
    }

    /** User data by file: files are equal by their path, and a file system may hand out several objects for one. */
    private static final java.util.Map<VirtualFile, java.util.Map<com.intellij.openapi.util.Key<?>, Object>> ourUserData =
        new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
        synchronized (ourUserData) {
            final java.util.Map<com.intellij.openapi.util.Key<?>, Object> data = ourUserData.get(this);
            return data == null ? null : (T) data.get(key);
        }
    }

    public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
        synchronized (ourUserData) {
            if (value != null) ourUserData.computeIfAbsent(this, f -> new java.util.HashMap<>()).put(key, value);
            else if (ourUserData.containsKey(this)) ourUserData.get(this).remove(key);
        }
    }
}
