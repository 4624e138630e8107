package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Minor folder shown with its parent's name ("app/workers"), for folders of app that the Rails
 * view lists at the top level.
 */
public class MinorFolderWithDoubleNameNode extends MinorFolderNode {
  public MinorFolderWithDoubleNameNode(@NotNull Module module, @NotNull VirtualFile directory, boolean topLevel,
                                       ViewSettings viewSettings) {
    super(module, directory, topLevel, viewSettings);
  }

  @Override
  @NotNull
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    final VirtualFile parent = dir.getParent();
    return parent != null ? parent.getPresentableName() + '/' + dir.getPresentableName() : dir.getPresentableName();
  }
}
