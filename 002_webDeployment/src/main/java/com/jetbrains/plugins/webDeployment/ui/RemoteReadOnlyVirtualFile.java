/*
 * Presents an item reached through Commons VFS as a read-only IntelliJ VirtualFile, so choosers
 * and diffs can walk a server's folders and read its files. Each query goes to the wrapped
 * FileObject. Apart from reading content, a FileSystemException becomes null, false, 0 or an empty
 * array instead of propagating. Parents and children are new wrappers, which equals and hashCode
 * make interchangeable by comparing VFS names.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A remote file or folder seen as a read-only virtual file. The content is the one given, or is
 * downloaded when first asked for.
 */
public class RemoteReadOnlyVirtualFile extends VirtualFile {
  /**
   * Only gives the protocol; findFileByPath always returns null, so no path leads back to a file
   * through it.
   */
  private static final VirtualFileSystem FILE_SYSTEM = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "remote";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }
  };

  private final FileObject myFile;
  private byte[] myContent;
  private final boolean myIsDirectory;

  public RemoteReadOnlyVirtualFile(@NotNull FileObject file, @Nullable byte[] content, boolean isDirectory) {
    myFile = file;
    myContent = content;
    myIsDirectory = isDirectory;
  }

  @NotNull
  public FileObject getFileObject() {
    return myFile;
  }

  @Override
  public String getName() {
    final String name = myFile.getName().getBaseName();
    // A file system's root has an empty base name, so its full URI is shown instead.
    return name.isEmpty() ? myFile.getName().getURI() : name;
  }

  @Override
  public String getPath() {
    return myFile.getName().getPath();
  }

  @Override
  public String getUrl() {
    return myFile.getName().getURI();
  }

  @Override
  public boolean isDirectory() {
    return myIsDirectory;
  }

  @Override
  public boolean isValid() {
    try {
      return myFile.exists();
    }
    catch (FileSystemException e) {
      return false;
    }
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public VirtualFile getParent() {
    try {
      final FileObject parent = myFile.getParent();
      return parent == null ? null : new RemoteReadOnlyVirtualFile(parent, null, true);
    }
    catch (FileSystemException e) {
      return null;
    }
  }

  @Override
  public VirtualFile[] getChildren() {
    if (!myIsDirectory) return new VirtualFile[0];
    try {
      final FileObject[] children = myFile.getChildren();
      // Sorted by base name in plain String order, so uppercase comes first: B.txt before a.txt.
      java.util.Arrays.sort(children, (a, b) -> a.getName().getBaseName().compareTo(b.getName().getBaseName()));
      final VirtualFile[] result = new VirtualFile[children.length];
      for (int i = 0; i < children.length; i++) {
        // Each child's folder flag is read once here; isDirectory never asks the server again.
        result[i] = new RemoteReadOnlyVirtualFile(children[i], null, children[i].isFolder());
      }
      return result;
    }
    catch (FileSystemException e) {
      return new VirtualFile[0];
    }
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    if (myContent == null) {
      // Downloaded only on the first call. Later calls and getInputStream reuse the bytes, so
      // later changes on the server are not seen. Content given to the constructor is never
      // downloaded.
      myContent = myFile.getContent().getByteArray();
    }
    return myContent;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  @Override
  public OutputStream getOutputStream(Object requestor) throws IOException {
    throw new IOException(getUrl() + " is read-only");
  }

  @Override
  public long getLength() {
    try {
      // Uses the kept bytes when present, else asks the server for the size without downloading.
      return myContent != null ? myContent.length : myFile.getContent().getSize();
    }
    catch (FileSystemException e) {
      return 0;
    }
  }

  @Override
  public long getTimeStamp() {
    try {
      return myFile.getContent().getLastModifiedTime();
    }
    catch (FileSystemException e) {
      return 0;
    }
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return FILE_SYSTEM;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteReadOnlyVirtualFile && ((RemoteReadOnlyVirtualFile)o).myFile.getName().equals(myFile.getName());
  }

  @Override
  public int hashCode() {
    return myFile.getName().hashCode();
  }
}
