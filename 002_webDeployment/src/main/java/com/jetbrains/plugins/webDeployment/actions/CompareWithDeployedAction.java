/*
 * Adds an action that compares the selected file with the item it maps to on the project's default
 * server. update enables it only when a project, a plain file and an existing default server are
 * all present. actionPerformed repeats those checks, then queues a CompareLocalVsRemoteTask built
 * with a LocalMappingDiffRoot, which finds the remote item through the server's path mappings. For
 * example, with local /p/src mapped to /www, the file /p/src/a/b.php maps to /www/a/b.php under
 * the server's root.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.CompareLocalVsRemoteTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.LocalMappingDiffRoot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compares the selected file with its copy on the project's default server.
 */
public class CompareWithDeployedAction extends AnAction {
  public CompareWithDeployedAction() {
    super(WDBundle.message("compare.with.deployed.action.text"), WDBundle.message("compare.with.deployed.action.description"), null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    e.getPresentation().setEnabled(e.getProject() != null && file != null && !file.isDirectory() && getDefaultServer(e.getProject()) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getProject();
    final VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // The result of update is not relied on: the project, file or server may be missing here, and
    // any null ends the action.
    final WebServerConfig server = project == null ? null : getDefaultServer(project);
    if (file == null || server == null) return;
    new CompareLocalVsRemoteTask(project, WDBundle.message("compare.with.deployed.task.title", file.getName()), server,
                                 FileTransferToolWindow.ID_PROVIDER.compute(), new LocalMappingDiffRoot(file, server)) {
    }.queue();
  }

  @Nullable
  public static WebServerConfig getDefaultServer(@NotNull Project project) {
    // Null when no default is set, because a null stored id matches no server, or when the server
    // with that id was removed; the kept name alone finds nothing.
    return WebServersConfigManager.getInstance(project).findServer(PublishConfig.getInstance(project).getDefaultServerIdAndName().first);
  }
}
