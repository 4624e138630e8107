/*
 * Builds the server-browsing part of the download dialog: a single-folder chooser rooted at the
 * connection's root, with the chooser's title pane and center panel placed in one panel for the
 * caller to embed. After the user confirms, downloadTo reads the chosen root and the folders
 * marked for exclusion, then copies the rest with Commons VFS. The connection must stay open until
 * then, as the listed files and the copy use FileObjects under its root.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.RemoteReadOnlyVirtualFile;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSelectInfo;
import org.apache.commons.vfs2.FileSelector;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.VFS;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The step where the user browses a server's files, picks the project's root folder and marks
 * folders (see LOCAL_ACTION_TYPE_DESCRIPTIONS), then gets the chosen files.
 */
public class FileChooserStep {
  public static final ActionTypeDescription.Local[] LOCAL_ACTION_TYPE_DESCRIPTIONS = {
    ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION
  };

  private final DeploymentFileChooserDialog myDialog;
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public FileChooserStep(@Nullable Project project, @NotNull RemoteConnection connection) {
    final FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
    descriptor.setTitle(WDBundle.message("choose.project.root.title"));
    descriptor.setDescription(WDBundle.message("choose.project.root.description"));
    // The root is wrapped as a folder with no preloaded content.
    descriptor.setRoots(new RemoteReadOnlyVirtualFile(connection.getRoot(), null, true));
    myDialog = new DeploymentFileChooserDialog(descriptor, project, null);
    myComponent.add(myDialog.getTitlePane(), BorderLayout.NORTH);
    myComponent.add(myDialog.createCenterPanel(), BorderLayout.CENTER);
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  @Nullable
  public VirtualFile getProjectRoot() {
    return myDialog.getProjectRoot();
  }

  @NotNull
  public Collection<VirtualFile> getMarkedPaths(@NotNull ActionTypeDescription.Local description) {
    return myDialog.getActionPaths().get(description.key);
  }

  /**
   * Copies the chosen project root's content into the folder, leaving out the excluded folders.
   * Does nothing when no root is chosen.
   */
  public void downloadTo(@NotNull File folder) throws FileSystemException {
    final VirtualFile root = getProjectRoot();
    if (root == null) return;
    final Collection<VirtualFile> excluded = getMarkedPaths(ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION);
    final FileSelector selector = new FileSelector() {
      @Override
      public boolean includeFile(FileSelectInfo info) {
        return !isExcluded(info.getFile());
      }

      @Override
      public boolean traverseDescendents(FileSelectInfo info) {
        // Returning false keeps the copy from walking into an excluded folder, and includeFile
        // returning false leaves the folder itself out.
        return !isExcluded(info.getFile());
      }

      private boolean isExcluded(FileObject file) {
        for (VirtualFile folder : excluded) {
          // DESCENDENT_OR_SELF makes a marked folder exclude itself and everything below it: with
          // /www/cache marked, /www/cache and /www/cache/a.txt are both skipped, and /www/app is
          // not. The casts need each marked path to be a RemoteReadOnlyVirtualFile.
          if (((RemoteReadOnlyVirtualFile)folder).getFileObject().getName().isDescendent(file.getName(), NameScope.DESCENDENT_OR_SELF)) {
            return true;
          }
        }
        return false;
      }
    };
    // copyFrom copies the root and each selected item under it to the same relative path below the
    // local folder, so the root's content lands directly in it.
    VFS.getManager().toFileObject(folder).copyFrom(((RemoteReadOnlyVirtualFile)root).getFileObject(), selector);
  }
}
