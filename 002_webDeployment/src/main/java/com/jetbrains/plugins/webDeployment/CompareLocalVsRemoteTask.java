/*
 * Compares a single local file with its deployed remote copy. execute downloads the remote bytes
 * under the progress indicator, wraps them as diff content interpreted against the local file, and
 * then opens the IDE diff viewer on the UI thread. validate runs for the pair beforehand: it turns
 * a missing remote item, a file/folder kind mismatch or a file-system error into a message, and
 * returns null when the pair can proceed. The static createRemoteContent overloads build legacy
 * diff content from already downloaded bytes, using a file wrapper for binary types and decoded
 * text otherwise.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.SimpleContent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;
import com.jetbrains.plugins.webDeployment.ui.RemoteReadOnlyVirtualFile;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompareLocalVsRemoteTask extends LocalVsRemoteTaskBase<LocalMappingDiffRoot> {
  private static final Logger LOG = com.intellij.openapi.diagnostic.Logger.getInstance(LocalVsRemoteTaskBase.class.getName());

  public CompareLocalVsRemoteTask(@NotNull Project project, @NotNull String title, WebServerConfig serverConfig,
                                  String toolWindowId, LocalMappingDiffRoot diffRoot) {
    // The base class takes a list of roots. Wrapping the single pair keeps execute's one-root
    // assertion true.
    super(project, title, serverConfig, toolWindowId, Collections.singletonList(diffRoot));
  }

  @Override
  protected boolean execute(List<DiffRoot> roots, ExecutionContextBase context, RemoteConnection remoteConnection) {
    LOG.assertTrue(roots.size() == 1, "Compare action is designed for a single pair of files.");
    final DiffRoot pair = roots.get(0);
    final FileObject remoteItem = pair.getRemote();
    final VirtualFile localFile = pair.getLocal();
    context.getProgressIndicator().setText(WDBundle.message("loading.content.of", remoteItem.getName().getBaseName()));
    final DiffContent remoteContent;
    final String remotePath = context.getServer().getPresentablePath(remoteItem);
    try {
      final byte[] remoteBytes = FileTransferUtil.getContent(remoteItem, context.getProgressIndicator());
      // The local file supplies the context, such as its file type, used to interpret the remote
      // bytes, so both sides of the diff are read alike.
      remoteContent = DiffContentFactory.getInstance().createFromBytes(getProject(), localFile, remoteBytes);
    } catch (IOException e) {
      // A load failure is logged, shown as a balloon in the task's tool window and reported as
      // false, and no diff is opened.
      LOG.warn(e);
      final String message = WDBundle.message("could.not.load.remote.file.content", remotePath, PublishUtils.getMessage(e, false));
      Util.showBalloonError(getProject(), myToolWindowId, message);
      return false;
    }

    // This runs after the possibly long download, so a cancellation during the download stops
    // before any UI is scheduled.
    context.getProgressIndicator().checkCanceled();

    // The diff UI is built on the event dispatch thread, so it is queued here. execute returns
    // true at once, before the window appears.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        final String title1 = WDBundle.message("diff.local", localFile.getPresentableUrl());
        final String title2 = WDBundle.message("diff.deployed", remotePath);

        // Local content is taken from the live file at display time, while the remote side is the
        // snapshot downloaded above.
        final DiffContent localContent = DiffContentFactory.getInstance().create(getProject(), localFile);
        final DiffRequest request = new SimpleDiffRequest(localFile.getPresentableUrl(), localContent, remoteContent, title1, title2);
        DiffManager.getInstance().showDiff(getProject(), request);
      }
    });
    return true;
  }

  @NotNull
  public static com.intellij.openapi.diff.DiffContent createRemoteContent(byte[] remoteBytes, VirtualFile localFile, Project project, FileObject file)
    throws IOException {
    // Delegates with the local file's charset and file type, so the remote copy is decoded the way
    // the local one would be.
    return createRemoteContent(remoteBytes, localFile.getCharset(), localFile.getFileType(), project, file);
  }

  @NotNull
  public static com.intellij.openapi.diff.DiffContent createRemoteContent(byte[] remoteBytes, @NotNull Charset charset, FileType fileType, Project project, FileObject file) throws IOException {
    if (fileType.isBinary()) {
      // Binary content is not decoded; the downloaded bytes are exposed through a read-only
      // virtual file wrapper.
      VirtualFile fileWrapper = new RemoteReadOnlyVirtualFile(file, remoteBytes, false);
      return com.intellij.openapi.diff.DiffContent.fromFile(project, fileWrapper);
    } else {
      // Skips a leading byte-order mark for this charset so it does not show up as text. For
      // example, a 3-byte UTF-8 mark in a 10-byte array leaves 7 bytes to decode.
      int offset = CharsetToolkit.getBOMLength(remoteBytes, charset);
      String text = new String(remoteBytes, offset, remoteBytes.length - offset, charset.name());
      SimpleContent result = new SimpleContent(text, fileType);
      result.setCharset(charset);
      // Records the byte-order mark the charset requires, because the decoded text no longer
      // carries one.
      result.setBOM(CharsetToolkit.getMandatoryBom(charset));
      return result;
    }
  }

  @Nullable
  @Override
  protected String validate(LocalMappingDiffRoot pair, FileObject remoteItem, ExecutionContextBase context) {
    try {
      // A missing remote item is reported with wording chosen by whether the local side is a
      // directory.
      if (!remoteItem.exists()) {
        return WDBundle.message(pair.getLocal().isDirectory() ? "remote.folder.does.not.exist" : "remote.file.does.not.exist",
                                context.getServer().getPresentablePath(remoteItem));
      }
      // Only a file/folder kind mismatch between the local and remote item is reported
      if (remoteItem.getType() != (pair.getLocal().isDirectory() ? org.apache.commons.vfs2.FileType.FILE
                                                                 : org.apache.commons.vfs2.FileType.FOLDER)) {
        // Null means no problem. This is reached when the remote type differs from the kind
        // opposite to the local one, which covers matching kinds and any other remote type.
        return null;
      }
      return WDBundle.message(remoteItem.getType() == org.apache.commons.vfs2.FileType.FOLDER ? "remote.item.is.folder" : "remote.item.is.file",
                              context.getServer().getPresentablePath(remoteItem));
    } catch (FileSystemException e) {
      // File-system errors while checking existence or type become the validation message instead
      // of propagating.
      return PublishUtils.getMessage(e, false);
    }
  }
}
