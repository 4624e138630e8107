// Stand-in of the host platform: the local file system, over java.io.File.
package com.intellij.openapi.vfs;

import java.io.*;
import java.nio.file.Files;

public class LocalFileSystem extends com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem {
    public static final String PROTOCOL = "file";
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    @Override
    public String getProtocol() {
        return PROTOCOL;
    }

    @Override
    public VirtualFile findFileByPath(String path) {
        return findFileByIoFile(new File(path));
    }

    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new LocalFile(file) : null;
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }

    private static final class LocalFile extends VirtualFile {
        private final File myFile;

        LocalFile(File file) {
            myFile = file.getAbsoluteFile();
        }

        @Override
        public String getName() {
            return myFile.getName();
        }

        @Override
        public String getPath() {
            return myFile.getPath().replace(File.separatorChar, '/');
        }

        @Override
        public boolean isDirectory() {
            return myFile.isDirectory();
        }

        @Override
        public boolean isValid() {
            return myFile.exists();
        }

        @Override
        public boolean isWritable() {
            return myFile.canWrite();
        }

        @Override
        public VirtualFile getParent() {
            File parent = myFile.getParentFile();
            return parent == null ? null : new LocalFile(parent);
        }

        @Override
        public VirtualFile[] getChildren() {
            File[] files = myFile.listFiles();
            if (files == null) return new VirtualFile[0];
            java.util.Arrays.sort(files);
            VirtualFile[] children = new VirtualFile[files.length];
            for (int i = 0; i < files.length; i++) children[i] = new LocalFile(files[i]);
            return children;
        }

        @Override
        public byte[] contentsToByteArray() throws IOException {
            return Files.readAllBytes(myFile.toPath());
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(myFile);
        }

        @Override
        public OutputStream getOutputStream(Object requestor) throws IOException {
            return new FileOutputStream(myFile);
        }

        @Override
        public long getLength() {
            return myFile.length();
        }

        @Override
        public long getTimeStamp() {
            return myFile.lastModified();
        }

        @Override
        public VirtualFileSystem getFileSystem() {
            return INSTANCE;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LocalFile && ((LocalFile) o).myFile.equals(myFile);
        }

        @Override
        public int hashCode() {
            return myFile.hashCode();
        }
    }
}
