/*
 * Exercises the remote file chooser step against a server that is a local folder holding
 * www/index.php and www/cache/page.html. The test finds the step's tree and buttons by walking its
 * Swing hierarchy, then marks www as the project root and cache as excluded through the buttons.
 * It checks the node colours and that downloadTo copies the project root's files while skipping
 * the excluded folder. The helpers match rows and buttons by their shown text, so names must be
 * unique among them.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.fileChooser.ex.FileNodeDescriptor;
import com.intellij.ui.treeStructure.Tree;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import static org.junit.Assert.*;

public class DeploymentFileChooserDialogTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void marksProjectRootAndExcludedFoldersOnServerAndDownloadsThem() throws Exception {
    File remote = folder.newFolder("remote");
    new File(remote, "www/cache").mkdirs();
    new File(remote, "www/index.php").createNewFile();
    new File(remote, "www/cache/page.html").createNewFile();
    RemoteConnection connection = RemoteConnection.connect(new WebServerConfig("Test", remote.getPath()));
    FileChooserStep step = new FileChooserStep(null, connection);
    List<Component> all = new ArrayList<>();
    collect(step.getComponent(), all);
    // Takes the first Tree in depth-first order; get() fails the test if there is none.
    Tree tree = (Tree)all.stream().filter(c -> c instanceof Tree).findFirst().get();

    select(tree, "www");
    // click presses every button with that text, not just the first.
    click(all, "Project Root");
    assertEquals("www", step.getProjectRoot().getName());
    select(tree, "cache");
    click(all, "Excluded");
    assertEquals("cache", step.getMarkedPaths(ActionTypeDescription.LOCAL_EXCLUDE_FOLDERS_ACTION_DESCRIPTION).iterator().next().getName());

    // A file under the project root and outside excluded folders gets MAPPED_BACKGROUND. page.html
    // inside the excluded cache and the server root itself get no colour.
    assertEquals(UiConstants.NodeAttributes.MAPPED_BACKGROUND, tree.getFileColorFor(descriptor(tree, "index.php")));
    assertNull(tree.getFileColorFor(descriptor(tree, "page.html")));
    assertNull(tree.getFileColorFor(descriptor(tree, "remote")));

    File target = folder.newFolder("target");
    // The project root's contents go directly into target, so the file is target/index.php, not
    // target/www/index.php.
    step.downloadTo(target);
    assertTrue(new File(target, "index.php").isFile());
    assertFalse(new File(target, "cache").exists());
    connection.close();
  }

  private static void collect(Component component, List<Component> result) {
    result.add(component);
    if (component instanceof Container) {
      // Depth-first, each parent before its children, which fixes the order the searches in the
      // test see.
      for (Component child : ((Container)component).getComponents()) collect(child, result);
    }
  }

  private static void click(List<Component> all, String text) {
    for (Component c : all) {
      if (c instanceof AbstractButton && text.equals(((AbstractButton)c).getText())) ((AbstractButton)c).doClick();
    }
  }

  private static FileNodeDescriptor descriptor(Tree tree, String name) {
    // Only rows currently shown are searched, so this relies on select having expanded the tree
    // first.
    for (int row = 0; row < tree.getRowCount(); row++) {
      Object object = ((DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent()).getUserObject();
      if (object instanceof FileNodeDescriptor && name.equals(object.toString())) return (FileNodeDescriptor)object;
    }
    throw new AssertionError(name + " not shown");
  }

  private static void select(Tree tree, String name) {
    // getRowCount grows as rows expand, so children revealed by one expansion are expanded in turn
    // later in the same loop.
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      if (name.equals(path.getLastPathComponent().toString())) {
        tree.setSelectionPath(path);
        return;
      }
    }
    throw new AssertionError(name + " not shown");
  }
}
