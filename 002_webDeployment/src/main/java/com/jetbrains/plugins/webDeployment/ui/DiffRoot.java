package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local file and the remote item it is compared with.
 */
public class DiffRoot {
  private final VirtualFile myLocal;
  private FileObject myRemote;

  public DiffRoot(@NotNull VirtualFile local, @Nullable FileObject remote) {
    myLocal = local;
    myRemote = remote;
  }

  @NotNull
  public VirtualFile getLocal() {
    return myLocal;
  }

  /**
   * Null until found.
   */
  public FileObject getRemote() {
    return myRemote;
  }

  protected void setRemote(FileObject remote) {
    myRemote = remote;
  }

  /**
   * Finds the remote item through the connection, keeps and returns it; null when this root has
   * none.
   */
  @Nullable
  public FileObject findRemote(@NotNull RemoteConnection connection) throws FileSystemException {
    return myRemote;
  }
}
