/*
 * Builds the project-view tree node for a Rails controller class and lets files be dropped onto
 * it. Its children are the controller's partials folder, its helper, the class members with
 * actions shown as action nodes, and the views that are neither partials nor bound to an action.
 * Dropped tree nodes or external files go through the IDE move refactoring into the controller's
 * views directory, which is resolved again from the node's file on each call.
 * isFileBelongsToController decides which files the node contains: the controller file, its
 * helper, anything under its views folder, and its layouts.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.DropTargetNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.move.MoveHandler;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.PreselectTemplateCondition;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllerPartialsFolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

/**
 * Represents a node (in the tree) for a rails controller (class that extends ActionController in this case).
 */
public class ControllerClassNode extends ClassNode implements DropTargetNode {
  /**
   * Set once in the constructor and read only by getController; the other methods derive the
   * controller again from the node's file or class.
   */
  private final RailsController controller;

  public ControllerClassNode(@NotNull Module module, @NotNull RailsController controller, @Nullable ViewSettings viewSettings) {
    // The controller's RClass becomes the node value, so validate and getChildrenImpl read the
    // class back from it.
    super(module, controller.getRClass(), "CONTROLLER_IN_CONTROLLERS_SUBTREE", viewSettings);
    this.controller = controller;
  }

  @Override
  public boolean canDrop(TreeNode[] treeNodes) {
    // Returns true only if the node is valid, a views directory resolves, at least one dropped
    // node maps to a PSI item, and MoveHandler.canMove accepts moving them into that directory.
    if (isValid()) {
      final Project project = getProject();
      final PsiDirectory viewsFolder = findViewsDirectory(project);
      if (viewsFolder != null) {
        final PsiFileSystemItem[] items = collectPsiItems(treeNodes, project);
        return items.length > 0 && MoveHandler.canMove(items, viewsFolder);
      }
    }
    return false;
  }

  /**
   * Returns directory for rails controller views.
   *
   * @param project Project.
   *
   * @return Controller views directory or null.
   */
  @Nullable
  private PsiDirectory findViewsDirectory(@NotNull final Project project) {
    // Derives the controller from this node's file, not from the stored field; the file and the
    // controller are checked only by assertions.
    final VirtualFile file = getVirtualFile();
    assert file != null;
    final RailsController controller = RailsController.fromFile(getModule(), file);
    assert controller != null;
    return getViewsFolder(controller, project);
  }

  @Override
  public void drop(TreeNode[] treeNodes, DataContext dataContext) {
    // Same checks as canDrop; an empty item list moves nothing, and askUser is false so the
    // caller's data context is hidden from the move handler.
    if (isValid()) {
      final Project project = getProject();
      final PsiDirectory viewsFolder = findViewsDirectory(project);
      if (viewsFolder != null) {
        final PsiFileSystemItem[] items = collectPsiItems(treeNodes, project);
        if (items.length != 0) {
          moveItems(viewsFolder, items, dataContext, false);
        }
      }
    }
  }

  @Override
  public void dropExternalFiles(@Nullable PsiFileSystemItem[] items, DataContext dataContext) {
    // A null array from the caller means there is nothing to move.
    if (items == null) {
      return;
    }
    if (!isValid()) {
      return;
    }
    final PsiDirectory viewsFolder = findViewsDirectory(getProject());
    if (viewsFolder != null) {
      // askUser is true here, so the move handler also sees the caller's data context.
      moveItems(viewsFolder, items, dataContext, true);
    }
  }

  private void moveItems(final PsiDirectory viewsFolder,
                         final PsiFileSystemItem[] items,
                         final DataContext dataContext,
                         final boolean askUser) {
    // The wrapped context always answers TARGET_PSI_ELEMENT with the views folder, which makes it
    // the move target. Any other key goes to the original context when askUser is true and returns
    // null otherwise.
    RefactoringActionHandlerFactory.getInstance().createMoveHandler().invoke(myProject, items, new DataContext() {
      public Object getData(final String dataId) {
        if (dataId.equals(LangDataKeys.TARGET_PSI_ELEMENT.getName())) {
          return viewsFolder;
        }

        return (askUser) ? dataContext.getData(dataId) : null;
      }
    });
  }

  /**
   * Keeps only DefaultMutableTreeNode entries whose user object is a FileNode with a virtual file.
   * Directories resolve to PsiDirectory and files to PsiFile, and items that fail to resolve are
   * dropped, so the result can be shorter than the input or empty.
   */
  private PsiFileSystemItem[] collectPsiItems(final TreeNode[] treeNodes, final Project project) {
    final List<PsiFileSystemItem> result = new ArrayList<PsiFileSystemItem>();
    final PsiManager psiManager = PsiManager.getInstance(project);
    for (TreeNode treeNode : treeNodes) {
      if (treeNode instanceof DefaultMutableTreeNode) {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeNode;
        final Object userObject = node.getUserObject();
        if (userObject instanceof FileNode) {
          final FileNode fileTreeNode = (FileNode)userObject;
          final VirtualFile vFile = fileTreeNode.getVirtualFile();
          if (vFile != null) {
            final PsiFileSystemItem item = vFile.isDirectory()
                                           ? psiManager.findDirectory(vFile)
                                           : psiManager.findFile(vFile);
            if (item != null) {
              result.add(item);
            }
          }
        }
      }
    }
    return result.toArray(new PsiFileSystemItem[result.size()]);
  }

  @Nullable
  public static PsiDirectory getViewsFolder(@NotNull final RailsController controller, @NotNull final Project project) {
    // Null when the controller has no views folder or when PSI has no directory for it.
    final VirtualFile virtualDir = controller.getViewsFolder();
    return (virtualDir != null) ? PsiManager.getInstance(project).findDirectory(virtualDir) : null;
  }

  /**
   * Collects the children of the controller node.
   *
   * @return Partials folder, helper, class members and the views that are neither partials nor bound to an action.
   */
  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    // Children are added in this order: partials folder, helper, the superclass's member nodes,
    // then the loose views.
    final RClass rclass = extractPsiFromValue();
    assert rclass != null;
    final RailsController controller = RailsController.fromClass(rclass);
    assert controller != null : rclass.getName();
    final Module module = getModule();
    final List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();
    final ViewSettings viewSettings = getSettings();
    final VirtualFile viewsFolder = controller.getViewsFolder();
    if (viewsFolder != null) {
      // The folder is always built, but for the application controller its children are computed
      // only to test for emptiness; other controllers always show it.
      final ControllerPartialsFolder partialsFolder = new ControllerPartialsFolder(module, viewsFolder, viewSettings);
      // the application controller shows its partials folder only when it is not empty
      if (!controller.isApplicationController() || partialsFolder.getChildren().size() > 0) {
        children.add(partialsFolder);
      }
    }
    final RailsHelper helper = controller.getHelper();
    if (helper != null) {
      children.add(new HelperNode(module, helper.getRModule(), viewSettings));
    }
    final Collection<AbstractTreeNode> abstractNodes = super.getChildrenImpl();
    if (abstractNodes != null) {
      children.addAll(abstractNodes);
    }
    if (viewsFolder != null) {
      // A file with no Rails view model becomes a plain FileNode. Partials and views with an
      // action are skipped, so only a non-partial view whose getAction() is null becomes a
      // ViewNode.
      for (VirtualFile controllerViewFile : RubyVirtualFileScanner.searchFilesUnderDirectory(module, viewsFolder, false, false)) {
        final RailsView railsView = RailsView.fromFile(controllerViewFile, module);
        if (railsView == null || (!railsView.isPartial() && (railsView.getAction() == null))) {
          children.add((railsView != null)
                       ? new ViewNode(module, railsView, viewSettings)
                       : new FileNode(module, controllerViewFile, "CONTROLLERS_SUBTREE", viewSettings));
        }
      }
    }
    return children;
  }

  /**
   * Replace simple method node by action node
   * @param module Rails focused module
   * @param method Method model instance
   * @param options Unused
   * @return Non-null action node
   */
  @Override
  @NotNull
  protected MethodNode createNodeForMethod(final Module module, final RMethod method, final String options) {
    // Methods that RailsAction recognizes become ActionNodes built with getModule(). All others
    // are delegated with the fixed string "CONTROLLERS_SUBTREE" in place of the options argument.
    if (RailsAction.fromMethod(method) != null) {
      final ActionNode methodNode = new ActionNode(getModule(), method, getSettings());
      return methodNode;
    } else {
      final MethodNode methodNode = super.createNodeForMethod(module, method, "CONTROLLERS_SUBTREE");
      return methodNode;
    }
  }

  @Override
  protected String getTestPresentationImpl(@NotNull final NodeId nodeId, @NotNull final PsiElement psiElement) {
    // Expects an RClass; a class named UsersController yields "Controller: UsersController".
    return "Controller: " + ((RClass)psiElement).getName();
  }

  @Override
  protected boolean containsImpl(@NotNull final VirtualFile file) {
    // If fromFile returns null, isFileBelongsToController returns false, so the node contains
    // nothing.
    final VirtualFile nodeFile = getVirtualFile();
    assert nodeFile != null;
    final RailsController nodeController = RailsController.fromFile(getModule(), nodeFile);

    return isFileBelongsToController(file, nodeController);
  }

  /**
   * If this {@code controller} expression {@code file} is a part of this controller.
   *
   * @param file       virtual file.
   * @param controller ruby controller.
   * @return {@code true} if {@code file} is a part of {@code controller}.
   */
  public static boolean isFileBelongsToController(final VirtualFile file, final RailsController controller) {
    // Checks run in order and the first match returns true: controller file, helper file, views
    // folder, layouts. A null controller contains no files.
    if (controller == null) return false;
    if (Comparing.equal(file, controller.getFile())) return true;
    final RailsHelper helper = controller.getHelper();
    if (helper != null && Comparing.equal(file, helper.getFile())) return true;
    final VirtualFile viewsFolder = controller.getViewsFolder();
    // With strict false, the views folder itself counts as well as everything beneath it.
    if (viewsFolder != null && VfsUtil.isAncestor(viewsFolder, file, false)) return true;
    final Iterable<RailsLayout> layouts = controller.getLayouts();
    for (RailsLayout layout : layouts) {
      if (Comparing.equal(file, layout.getFile())) return true;
    }
    return false;
  }


  @Override
  protected void updateImpl(PresentationData data) {
    // The superclass sets the presentation first, then the controller icon replaces its icon.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Ruby.Nodes.Controllernode);
  }

  @Override
  public
  @NotNull
  SortInfo getSortInformation() {
    // Sorts the node in the controller category among its siblings.
    return SortInfo.CONTROLLER;
  }

  @Override
  public boolean validate() {
    // A class that RailsController no longer recognizes clears the node value, so the node reports
    // invalid even when the superclass accepts it.
    if (!super.validate()) {
      return false;
    }
    final RClass rclass = extractPsiFromValue();
    assert rclass != null;
    if (RailsController.fromClass(rclass) == null) {
      setValue(null);      
    }
    return getValue() != null;
  }

  @Override
  public Condition<AnAction> getPreselectNewActionCondition() {
    // Preselects the "Erb File" template in the New action list for this node.
    return new PreselectTemplateCondition("Erb File");
  }

  @Override
  public PsiDirectory[] getAssociatedDirectories() {
    // Returns null, not an empty array, when the node is invalid or has no views directory.
    if (!isValid()) {
      return null;
    }
    final PsiDirectory dir = findViewsDirectory(getProject());
    return dir != null ? new PsiDirectory[]{dir} : null;
  }

  @Override
  public String getNodeTypeName() {
    // Fixed type name for this node.
    return "controller";
  }

  public RailsController getController() {
    return controller;
  }
}
