package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DiffRoot;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task that sets local files against their copies on a server. It connects to the server, finds
 * each root's remote item, and executes on the roots that pass validation. Every failure is shown
 * as a balloon of the tool window.
 */
public abstract class LocalVsRemoteTaskBase<T extends DiffRoot> {
  protected final String myToolWindowId;
  private final Project myProject;
  private final String myTitle;
  private final WebServerConfig myServerConfig;
  private final List<T> myRoots;

  protected LocalVsRemoteTaskBase(@NotNull Project project, @NotNull String title, WebServerConfig serverConfig,
                                  String toolWindowId, List<T> roots) {
    myProject = project;
    myTitle = title;
    myServerConfig = serverConfig;
    myToolWindowId = toolWindowId;
    myRoots = roots;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /**
   * Works on the roots that passed validation; their remote items are found. Returns whether it
   * succeeded.
   */
  protected abstract boolean execute(List<DiffRoot> roots, ExecutionContextBase context, RemoteConnection remoteConnection);

  /**
   * Returns null when the root can be worked on, else the message to show.
   */
  @Nullable
  protected abstract String validate(T root, FileObject remoteItem, ExecutionContextBase context);

  /**
   * Runs the task on a pooled thread.
   */
  public void queue() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> run(new ProgressIndicatorBase()));
  }

  /**
   * Runs the task on this thread. Returns false when it was cancelled, the server could not be
   * reached, no root passed validation, or execute failed.
   */
  public boolean run(@NotNull ProgressIndicator indicator) {
    indicator.setText(myTitle);
    final ExecutionContextBase context = new ExecutionContextBase(myServerConfig, indicator);
    try (RemoteConnection connection = RemoteConnection.connect(myServerConfig)) {
      final List<DiffRoot> valid = new ArrayList<>();
      for (T root : myRoots) {
        indicator.checkCanceled();
        final FileObject remoteItem = root.findRemote(connection);
        final String error = remoteItem == null
                             ? WDBundle.message("local.file.not.mapped", root.getLocal().getPresentableUrl(), myServerConfig.getName())
                             : validate(root, remoteItem, context);
        if (error != null) {
          Util.showBalloonError(myProject, myToolWindowId, error);
        }
        else {
          valid.add(root);
        }
      }
      return !valid.isEmpty() && execute(valid, context, connection);
    }
    catch (FileSystemException e) {
      Util.showBalloonError(myProject, myToolWindowId, PublishUtils.getMessage(e, true));
      return false;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
  }
}
