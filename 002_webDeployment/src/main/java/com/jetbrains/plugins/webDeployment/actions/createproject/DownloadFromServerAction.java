/*
 * Downloads a chosen folder of the project's default server into the project's base folder. It
 * opens a connection and shows a dialog whose content is a FileChooserStep over that connection.
 * On OK it copies the chosen root, minus the excluded folders, into the base folder. The
 * connection stays open through the dialog and the copy, and is closed when the try block ends. A
 * FileSystemException from connecting or copying becomes an error balloon listing its causes.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.CompareWithDeployedAction;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JComponent;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user choose a root folder on the project's default server, and folders to leave out,
 * and downloads them into the project's folder.
 */
public class DownloadFromServerAction extends AnAction {
  public DownloadFromServerAction() {
    super(WDBundle.message("download.from.server.action.text"), WDBundle.message("download.from.server.action.description"), null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Disabled in headless mode, since the action needs a modal dialog.
    e.getPresentation().setEnabled(e.getProject() != null && CompareWithDeployedAction.getDefaultServer(e.getProject()) != null
                                   && !GraphicsEnvironment.isHeadless());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getProject();
    final WebServerConfig server = project == null ? null : CompareWithDeployedAction.getDefaultServer(project);
    if (server == null) return;
    try (RemoteConnection connection = RemoteConnection.connect(server)) {
      // The step must exist before the dialog, because init() builds the dialog's content through
      // createCenterPanel, which returns the step's panel.
      final FileChooserStep step = new FileChooserStep(project, connection);
      final DialogWrapper dialog = new DialogWrapper(project) {
        {
          setTitle(WDBundle.message("choose.project.root.title"));
          init();
        }

        @Override
        protected JComponent createCenterPanel() {
          return step.getComponent();
        }
      };
      // showAndGet is true only when the user closes the dialog with OK.
      if (dialog.showAndGet() && step.getProjectRoot() != null) {
        step.downloadTo(new File(project.getBasePath()));
      }
    }
    catch (FileSystemException ex) {
      Util.showBalloonError(project, FileTransferToolWindow.ID_PROVIDER.compute(), PublishUtils.getMessage(ex, true));
    }
  }
}
