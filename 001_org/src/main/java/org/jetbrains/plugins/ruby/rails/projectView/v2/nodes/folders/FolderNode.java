package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

/**
 * A top folder of a Rails application (lib, log, public, vendor...): it is the root of its own
 * subtree, marked with its URL.
 */
public class FolderNode extends FolderSubFolderNode {
  public FolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
    super(module, directory, directory.getUrl(), viewSettings);
  }

  /**
   * @return the asset roots of the module's Rails application, none outside one
   */
  @NotNull
  protected Set<VirtualFile> getRailsAssetsRoots() {
    final RailsApp app = RailsApp.fromModule(getModule());
    final SprocketAssetsLoadPathManager manager = app != null ? SprocketAssetsLoadPathManager.getInstance(app) : null;
    return manager != null ? manager.getAssetsRoots() : Collections.<VirtualFile>emptySet();
  }
}
