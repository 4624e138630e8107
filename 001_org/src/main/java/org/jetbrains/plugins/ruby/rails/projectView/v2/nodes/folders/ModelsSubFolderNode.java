/*
 * Builds the folders of the models subtree of the Rails project view. Each folder makes its
 * subfolders as more models folders under the fixed "MODELS_SUBTREE" mark, and turns each class it
 * lists into a node. A class that ActiveRecordModel recognizes gets a model node showing its
 * fields and associations. Any other class falls back to the plain class node that the parent type
 * builds.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ActiveRecordModelClassNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * A folder of the models subtree: ActiveRecord models are shown with their fields and
 * associations, other classes as plain class nodes.
 */
public class ModelsSubFolderNode extends FolderSubFolderNode {
  public ModelsSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    super(module, directory, "MODELS_SUBTREE", settings);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    // Recreating this type, rather than the inherited FolderSubFolderNode, keeps model nodes in
    // nested folders too.
    return new ModelsSubFolderNode(module, directory, getSettings());
  }

  @Override
  protected AbstractTreeNode createClassNode(RClass rClass) {
    final ActiveRecordModel model = ActiveRecordModel.fromClass(rClass);
    // A null model, meaning the class is no ActiveRecord model, sends the class to the inherited
    // plain class node.
    return model != null ? new ActiveRecordModelClassNode(getModule(), model, getSettings()) : super.createClassNode(rClass);
  }
}
