package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local file whose remote item is found through the server's path mappings.
 */
public class LocalMappingDiffRoot extends DiffRoot {
  private final WebServerConfig myServer;

  public LocalMappingDiffRoot(@NotNull VirtualFile local, @NotNull WebServerConfig server) {
    super(local, null);
    myServer = server;
  }

  /**
   * Null when no mapping of the server holds the local file.
   */
  @Nullable
  @Override
  public FileObject findRemote(@NotNull RemoteConnection connection) throws FileSystemException {
    final String deployPath = myServer.getDeployPath(getLocal().getPath());
    setRemote(deployPath == null ? null : connection.resolve(deployPath));
    return getRemote();
  }
}
