/*
 * Builds the Rails project-view node for a module's models directory. Its children put a
 * migrations folder ahead of whatever the inherited models-subfolder logic lists. Instances come
 * only from the static create, which resolves the models root from the module's Rails app paths
 * and returns null when that URL finds no file. Membership widens the inherited check to files
 * under the migrations root and to DB schema files. One localized label serves as both the tree
 * text and the test string.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class ModelsFolderNode extends ModelsSubFolderNode {

  private static final String presentableText = RBundle.message("rails.project.module.view.nodes.model.presentable");

  protected ModelsFolderNode(@NotNull Module module, @NotNull VirtualFile modelsDirRoot, ViewSettings settings) {
    super(module, modelsDirRoot, settings);
  }

  @Nullable
  public static ModelsFolderNode create(@NotNull  Module module, ViewSettings settings) {
    // A missing models directory yields no node, so callers of create must handle null.
    final VirtualFile virtualFile = findModelsRoot(module);
    if (virtualFile == null) {
      return null;
    }

    return new ModelsFolderNode(module, virtualFile, settings);
  }

  @Nullable
  private static VirtualFile findModelsRoot(Module module) {
    final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
    // The module must have Rails app paths; with assertions disabled a module without them fails
    // with a NullPointerException on the next line.
    assert railsAppPaths != null;
    final String railsRootURL = railsAppPaths.getModelsRootURL();
    return VirtualFileManager.getInstance().findFileByUrl(railsRootURL);
  }

  protected boolean containsImpl(@NotNull final VirtualFile file) {
    // Checks run in order (inherited models subtree, then migrations, then schema files), and the
    // first match answers true.
    if (super.containsImpl(file)) {
      return true;
    }
    final VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(getModule());
    // With strict set to false, the migrations root directory itself also counts as contained.
    if (migrationsRoot != null && VfsUtil.isAncestor(migrationsRoot, file, false)) {
      return true;
    }

    // for model dir we need to add the db/schemas subtree
    return MigrationsFolder.isFileDBSchema(file, getModule());
  }


  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return presentableText;
  }

  protected void updateImpl(PresentationData presentation) {
    presentation.setIcon(RailsIcons.RAILS_MODELS_FOLDER_NODE);
    presentation.setPresentableText(presentableText);
  }

  @Override
  public boolean isAlwaysShowPlus() {
    // Keeps the expand arrow visible even before the children have been computed.
    return true;
  }

  protected Collection<AbstractTreeNode> getChildrenImpl() {
    final List<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>();
    final Module module = getModule();

    // migrations
    final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsAppPaths != null;
    final String migrationsURL = railsAppPaths.getMigrationsRootURL();
    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final VirtualFile migrationsRoot = virtualFileManager.findFileByUrl(migrationsURL);
    // The migrations node is added only when its URL resolves, and always first, so it precedes
    // the model entries in the returned list.
    if (migrationsRoot != null) {
      nodes.add(new MigrationsFolder(module, getSettings()));
    }


    // models
    final Collection<AbstractTreeNode> abstractTreeNodes = super.getChildrenImpl();
    // The inherited children may be null; in that case the result holds only the migrations node,
    // or nothing.
    if (abstractTreeNodes != null) {
      nodes.addAll(abstractTreeNodes);
    }

    return nodes;

  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.MODELS_FOLDER;
  }

}
