package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

/**
 * A folder inside one subtree of the Rails project view: its subfolders stand in the same subtree,
 * under the same mark.
 */
public class FolderSubFolderNode extends AbstractFolderNode {
  public FolderSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, @Nullable String locationRootMark,
                             ViewSettings viewSettings) {
    super(module, directory, locationRootMark, viewSettings);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    final NodeId nodeId = getValue();
    assert nodeId != null;
    return new FolderSubFolderNode(module, directory, nodeId.getLocationRootMark(), getSettings());
  }
}
