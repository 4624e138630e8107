/*
 * Builds the top-level layouts folder node. It resolves the module's layouts root directory from
 * its configured URL and hands it to the layouts sub-folder base. It then overrides the display
 * with a fixed localized name and the closed layouts-folder icon, and reports the layouts-folder
 * sort slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class LayoutsFolder extends LayoutsSubFolder {
  /**
   * The localized label is looked up once, when the class loads, and shared by every instance.
   */
  private static final String layoutsPresentableName = RBundle.message("rails.project.module.view.nodes.views.layouts.presentable");

  public LayoutsFolder(@NotNull final Module module, ViewSettings settings) {
    super(module, findLayoutsRoot(module), settings);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.LAYOUTS_FOLDER;
  }

  @Override
  protected void updateImpl(PresentationData presentation) {
    presentation.setPresentableText(layoutsPresentableName);
    presentation.setIcon(RailsIcons.RAILS_LAYOUTS_FOLDER_CLOSED);
  }

  private static VirtualFile findLayoutsRoot(Module module) {
    final String layoutsRootDirUrl = getLayoutsRootDirUrl(module);
    // The layouts root must already exist in the virtual file system when this node is created;
    // the assert checks this only when assertions are enabled.
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(layoutsRootDirUrl);
    assert file != null;
    return file;
  }
}
