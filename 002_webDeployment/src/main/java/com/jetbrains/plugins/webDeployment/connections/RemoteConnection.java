package com.jetbrains.plugins.webDeployment.connections;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.io.Closeable;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;
import org.jetbrains.annotations.NotNull;

/**
 * An open connection to a server's files, through Commons VFS. The server's root folder may be
 * any address VFS knows (a local folder, ftp://, sftp://...).
 */
public class RemoteConnection implements Closeable {
  private final FileObject myRoot;

  private RemoteConnection(@NotNull FileObject root) {
    myRoot = root;
  }

  @NotNull
  public static RemoteConnection connect(@NotNull WebServerConfig server) throws FileSystemException {
    return new RemoteConnection(VFS.getManager().resolveFile(server.getRootFolder()));
  }

  @NotNull
  public FileObject getRoot() {
    return myRoot;
  }

  /**
   * The item at the path under the server's root; "/" or "" is the root itself.
   */
  @NotNull
  public FileObject resolve(@NotNull String deployPath) throws FileSystemException {
    final String relative = deployPath.replaceAll("^/+", "");
    return relative.isEmpty() ? myRoot : myRoot.resolveFile(relative);
  }

  @Override
  public void close() {
    try {
      myRoot.close();
    }
    catch (FileSystemException ignored) {
      // nothing left to release
    }
  }
}
