/*
 * Builds the project-view node for a Rails controllers directory and each of its subdirectories.
 * Subfolders become nodes of this same type. Non-directory files go to the base handling, except
 * the application controller file, which is skipped. Classes that resolve to a controller get
 * controller nodes, and all other classes get plain class nodes. Containment also covers files
 * under the helpers, views and layouts roots at this directory's relative path.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectGeneratorCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ControllerClassNode;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class ControllersSubFolderNode extends AbstractFolderNode {

  public ControllersSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    // Without an explicit mark, the fixed root mark "CONTROLLERS_SUBTREE" is used. The second
    // constructor accepts another mark or null.
    this(module, directory, "CONTROLLERS_SUBTREE", settings);
  }

  public ControllersSubFolderNode(@NotNull Module module, @NotNull VirtualFile directory, @Nullable String locationRootMark,
                                  ViewSettings settings) {
    super(module, directory, locationRootMark, settings);
  }

  @Override
  public Condition<AnAction> getPreselectNewActionCondition() {
    // Generator actions keyed "controller" and "rspec_controller" are the ones this condition
    // picks for preselection.
    return new PreselectGeneratorCondition("controller", "rspec_controller");
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    // Child folders go through the three-argument constructor, so they get the default
    // "CONTROLLERS_SUBTREE" mark rather than inheriting this node's mark.
    return new ControllersSubFolderNode(module, directory, getSettings());
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> children, VirtualFile file) {
    final Module module = getModule();
    // The application controller file returns early and gets no child node under any controllers
    // folder.
    if (ControllersConventions.isApplicationControllerFile(file, module)) {
      return;
    }

    super.processNotDirectoryFile(children, file);
  }

  @Override
  protected AbstractTreeNode createClassNode(RClass rClass) {
    final Module module = getModule();

    final RailsController controller = RailsController.fromClass(rClass);
    // A null from fromClass means the class is not a controller, so it falls through to a generic
    // class node.
    if (controller != null) {
      return new ControllerClassNode(module, controller, getSettings());
    }

    // The generic node keeps this folder's location root mark, read from the NodeId held as this
    // node's value.
    return new ClassNode(module, rClass, ((NodeId)getValue()).getLocationRootMark(), getSettings());
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile vFile = getVirtualFile();
    assert vFile != null;
    return "Controllers folder: " + vFile.getPresentableName();
  }

  @Override
  protected boolean containsImpl(@NotNull VirtualFile file) {
    // If the base check fails, the same relative path is tried in turn under the helpers, views
    // and layouts roots. If the relative path were "admin", a file inside the helpers root's
    // "admin" subfolder would count as contained.
    if (super.containsImpl(file)) {
      return true;
    }

    final VirtualFile directory = getVirtualFile();
    assert directory != null;

    final Module module = getModule();
    final String relCtrlFolderPath = ControllersConventions.getRelativePathOfControllerFolder(directory.getUrl(), module);
    // The directory must map to a controller-relative path; a null here fails the assert.
    assert relCtrlFolderPath != null : "unable to get relatetive path for '" + directory + "', '" + module + "'";

    final VirtualFile helpersFolder = RailsUtil.getHelpersRoot(module);
    if (checkIfUnderRoot(file, helpersFolder, relCtrlFolderPath)) {
      return true;
    }

    final VirtualFile viewsFolder = RailsUtil.getViewsRoot(module);
    if (checkIfUnderRoot(file, viewsFolder, relCtrlFolderPath)) {
      return true;
    }

    final VirtualFile layoutsFolder = RailsUtil.getLayoutsRoot(module);
    return checkIfUnderRoot(file, layoutsFolder, relCtrlFolderPath);
  }

  private static boolean checkIfUnderRoot(@NotNull VirtualFile file,
                                          @Nullable VirtualFile rootFolder,
                                          @NotNull String relPath) {
    // A module without this root simply does not match.
    if (rootFolder == null) return false;

    // An empty relative path compares against the root itself. If the subfolder is missing, the
    // result is false. With strict set to false, isAncestor also counts that folder itself as
    // contained.
    final VirtualFile relToCtrl = relPath.length() == 0 ? rootFolder : rootFolder.findFileByRelativePath(relPath);
    return relToCtrl != null && VfsUtil.isAncestor(relToCtrl, file, false);
  }
}
