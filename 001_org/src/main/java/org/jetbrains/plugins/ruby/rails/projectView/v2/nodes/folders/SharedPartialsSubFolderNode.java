package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * A folder under the shared partials root; it and its subfolders stand in the shared partials
 * subtree.
 */
public class SharedPartialsSubFolderNode extends FolderSubFolderNode {
  public SharedPartialsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    super(module, directory, "SHARED_PARTIALS_SUBTREE", settings);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new SharedPartialsSubFolderNode(module, directory, getSettings());
  }
}
