/*
 * Shows a file-chooser tree in which the user marks one selected folder as the project root and
 * tags files or folders under it with local action types, recording the tags in a multimap keyed
 * by each description's key. Toolbar toggle actions read the tree selection and update
 * myProjectRoot or myActionPaths. They then queue tree refreshes so the custom node icons and
 * background colors show the new state. Listeners registered through addListener are told about
 * root changes only. The default dialog buttons are replaced by a disabled action, and the chosen
 * state is exposed through getProjectRoot and getActionPaths.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.ex.FileChooserDialogImpl;
import com.intellij.openapi.fileChooser.ex.FileNodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.EventDispatcher;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.actions.createproject.ActionTypeDescription.Local;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentFileChooserDialog extends FileChooserDialogImpl {
  /**
   * Fires only from SetRootFolderAction.setSelected; tagging or untagging files with
   * ParametrizedAction sends no event.
   */
  private final EventDispatcher<StateChangeListener> myEventDispatcher = EventDispatcher.create(StateChangeListener.class);

  /**
   * Null until the user toggles a root on; while null, isUnderRoot returns false, so every
   * ParametrizedAction is disabled and no node gets the mapped background.
   */
  private VirtualFile myProjectRoot;

  /**
   * Maps a description key to the files tagged with it; ParametrizedAction.setSelected checks
   * contains before adding, so a file is stored at most once per key.
   */
  private final MultiMap<String, VirtualFile> myActionPaths = new MultiMap<String, VirtualFile>();
  private final VirtualFile myToSelect;

  public DeploymentFileChooserDialog(
      @NotNull FileChooserDescriptor descriptor,
      @Nullable Project project,
      VirtualFile toSelect) {
    super(descriptor, project);
    myToSelect = toSelect;
  }

  public JComponent getTitlePane() {
    return createTitlePane();
  }

  @Override
  public JComponent createCenterPanel() {
    JComponent center = super.createCenterPanel();
    // Runs after the superclass call because myFileSystemTree and its tree are only built there.
    restoreSelection(myToSelect);
    return center;
  }

  public VirtualFile getProjectRoot() {
    return myProjectRoot;
  }

  @Nullable
  @Override
  protected JPanel createExtraToolbarPanel() {
    DefaultActionGroup group = new DefaultActionGroup();
    final JTree tree = myFileSystemTree.getTree();

    SetRootFolderAction setRootFolderAction = new SetRootFolderAction();
    group.add(setRootFolderAction);
    // Binds the Alt shortcut to the tree component and to myDisposable, so it works while the tree
    // has focus and is dropped when the dialog is disposed.
    setRootFolderAction.registerCustomShortcutSet(setRootFolderAction.getShortcutSet(), tree, myDisposable);

    // One toggle per local description, each bound to Alt plus that description's keystroke.
    for (Local description : FileChooserStep.LOCAL_ACTION_TYPE_DESCRIPTIONS) {
      ParametrizedAction action = new ParametrizedAction(description);
      group.add(action);
      action.registerCustomShortcutSet(action.getShortcutSet(), tree, myDisposable);
    }

    final ActionToolbar actionToolBar = ActionManager.getInstance().createActionToolbar("unknown", group, true);
    JPanel toolBarPanel = new JPanel(new BorderLayout());
    toolBarPanel.add(actionToolBar.getComponent(), BorderLayout.CENTER);
    return toolBarPanel;
  }

  @Override
  protected JTree createTree() {
    // The superclass builds myFileSystemTree; its return value is ignored because the tree is
    // taken from myFileSystemTree and given a replacement renderer.
    super.createTree();
    NodeRenderer nodeRenderer = new NodeRenderer() {
      @Override
      public void customizeCellRenderer(JTree tree,
                                        Object value,
                                        boolean selected,
                                        boolean expanded,
                                        boolean leaf,
                                        int row,
                                        boolean hasFocus) {
        super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode) {
          Object obj = ((DefaultMutableTreeNode)value).getUserObject();
          if (obj instanceof FileNodeDescriptor) {
            VirtualFile file = ((FileNodeDescriptor)obj).getElement().getFile();
            if (file != null) {
              for (Local desc : FileChooserStep.LOCAL_ACTION_TYPE_DESCRIPTIONS) {
                // The first description in list order that applies sets the icon; a file matched
                // by none keeps the icon chosen by the superclass renderer.
                if (isActionApplied(desc, file)) {
                  setIcon(desc.closedIcon);
                  return;
                }
              }
            }
          }
        }
      }
    };
    final JTree tree = myFileSystemTree.getTree();
    tree.setCellRenderer(nodeRenderer);
    tree.setOpaque(false);
    return tree;
  }

  @NotNull
  @Override
  protected Tree createInternalTree() {
    Tree tree = new Tree() {
      @Nullable
      @Override
      public Color getFileColorFor(Object object) {
        // A node is colored only when isMapped holds, that is, it lies under the root and outside
        // every excluded folder.
        if (object instanceof FileNodeDescriptor && isMapped(((FileNodeDescriptor)object).getElement().getFile())) {
          return UiConstants.NodeAttributes.MAPPED_BACKGROUND;
        }
        return super.getFileColorFor(object);
      }

      @Override
      public boolean isFileColorsEnabled() {
        // Forced on so getFileColorFor is used to paint the mapped background.
        return true;
      }
    };
    return tree;
  }


  @Override
  protected void createDefaultActions() {
    //overrides creating OK, Cancel and Help buttons
    Action disableAction = new DialogWrapper.DialogWrapperAction("") {
      protected void doAction(ActionEvent e) {
      }

      @Override
      public boolean isEnabled() {
        return false;
      }
    };
    // One disabled action with empty text stands in for all three, so none of the default buttons
    // can act.
    myCancelAction = myOKAction = myHelpAction = disableAction;
  }

  private boolean isMapped(VirtualFile file) {
    if (!isUnderRoot(file)) return false;
    // Non-strict ancestry means the excluded folder itself is unmapped too; excluding /root/tmp
    // unmaps both /root/tmp and /root/tmp/a.txt.
    for (VirtualFile folder : myActionPaths.get(ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION.key)) {
      if (VfsUtilCore.isAncestor(folder, file, false)) {
        return false;
      }
    }
    return true;
  }

  public MultiMap<String, VirtualFile> getActionPaths() {
    return myActionPaths;
  }

  public void addListener(StateChangeListener stateChangeListener) {
    myEventDispatcher.addListener(stateChangeListener);
  }

  public interface StateChangeListener extends EventListener {
    void stateChanged();
  }

  private class SetRootFolderAction extends ToggleAction {

    private SetRootFolderAction() {
      super(WDBundle.message("project.root.action.text"),
            WDBundle.message("project.root.action.description"),
            ServerTreeForm.PROJECT_ICON);
      setShortcutSet(new CustomShortcutSet(new Shortcut[]{new KeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.ALT_DOWN_MASK), null)}));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // Enabled only when exactly one file is selected, since a root is a single folder.
      e.getPresentation().setEnabled(myFileSystemTree.getSelectedFiles().length == 1);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      VirtualFile[] path = myFileSystemTree.getSelectedFiles();
      if (path.length != 1) return false;
      // Shown checked only when the single selection is the current root.
      return path[0].equals(myProjectRoot);
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
      VirtualFile[] path = myFileSystemTree.getSelectedFiles();
      if (path.length != 1) return;
      VirtualFile oldRoot = myProjectRoot;
      // Toggling off clears the root entirely; tagged paths in myActionPaths are kept.
      if (state) {
        myProjectRoot = path[0];
      }
      else {
        myProjectRoot = null;
      }
      //update colors
      if (oldRoot != null) myFileSystemTree.getTreeBuilder().queueUpdateFrom(oldRoot, false);
      if (myProjectRoot != null) myFileSystemTree.getTreeBuilder().queueUpdateFrom(myProjectRoot, false);
      myEventDispatcher.getMulticaster().stateChanged();
    }

    @Override
    public boolean displayTextInToolbar() {
      return true;
    }
  }

  private class ParametrizedAction extends ToggleAction {
    private final Local myDescription;

    private ParametrizedAction(Local description) {
      super(description.title, description.description, description.closedIcon);
      myDescription = description;
      setShortcutSet(new CustomShortcutSet(new Shortcut[]{new KeyboardShortcut(KeyStroke.getKeyStroke(description.keystroke, InputEvent.ALT_DOWN_MASK), null)}));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // Disabled while no root is set or while any selected file lies outside it.
      boolean enabled = isUnderRoot(myFileSystemTree.getSelectedFiles());
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      VirtualFile[] paths = myFileSystemTree.getSelectedFiles();
      if (!isUnderRoot(paths)) return false;
      // With several files selected, the toggle shows checked only if the description applies to
      // every one of them.
      return isActionApplied(myDescription, paths);
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
      VirtualFile[] selectedPaths = myFileSystemTree.getSelectedFiles();
      if (state) {
        final Collection<VirtualFile> selection = myActionPaths.get(myDescription.key);
        for (VirtualFile file : selectedPaths) {
          if (!selection.contains(file)) {
            myActionPaths.putValue(myDescription.key, file);
          }
        }
      }
      else {
        for (VirtualFile file : selectedPaths) {
          // Removes exact entries only; for a recursive description, unchecking with /root/src/a
          // selected after tagging /root/src removes nothing, and the file stays covered through
          // its ancestor.
          myActionPaths.remove(myDescription.key, file);
        }
      }
      //update colors
      for (VirtualFile file : selectedPaths) myFileSystemTree.getTreeBuilder().queueUpdateFrom(file, false, false);
    }

    @Override
    public boolean displayTextInToolbar() {
      return true;
    }
  }

  private boolean isUnderRoot(VirtualFile... files) {
    // No root means nothing counts as under it, whatever files are passed.
    if (myProjectRoot == null) return false;
    for (VirtualFile file : files) {
      // Non-strict check, so the root itself counts as under the root.
      if (!VfsUtilCore.isAncestor(myProjectRoot, file, false)) {
        return false;
      }
    }
    return true;
  }

  private boolean isActionApplied(Local desc, VirtualFile... paths) {
    // Recursive descriptions cover a file when any stored path is that file or one of its
    // ancestors. Non-recursive ones need the file itself to be stored. Each file passed must be
    // covered for a true result, so an empty array yields true.
    if (desc.isRecursive) {
      for (VirtualFile file : paths) {
        boolean hasAncestor = false;
        for (VirtualFile parent : myActionPaths.get(desc.key)) {
          if (VfsUtilCore.isAncestor(parent, file, false)) {
            hasAncestor = true;
            break;
          }
        }
        if (!hasAncestor) {
          return false;
        }
      }
      return true;
    }
    else {
      for (VirtualFile file : paths) {
        Collection<VirtualFile> objects = myActionPaths.get(desc.key);
        if (!objects.contains(file)) {
          return false;
        }
      }
    }
    return true;
  }
}
