package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.facet.FacetManager;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LibFolderNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The nodes of the Rails project view over a Rails application's folders.
 */
public class RailsProjectViewTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Module module;

  @Before
  public void setUp() throws Exception {
    write("config/application.rb", "module Blog\n  class Application\n  end\nend\n");
    write("lib/shop.rb", "class Shop\n  def open\n  end\nend\n");
    write("lib/tasks/notes.yml", "a: 1\n");
    write("lib/assets/javascripts/app.js", "");
    launcher = Launcher.start(folder.getRoot());
    module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  private void write(String path, String text) throws Exception {
    File file = new File(folder.getRoot(), path);
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.writeString(file.toPath(), text);
  }

  private static List<String> tree(Collection<? extends AbstractTreeNode> nodes) {
    List<String> result = new ArrayList<String>();
    if (nodes == null) return result;
    for (AbstractTreeNode node : nodes) {
      result.add(((AbstractRailsPsiNodeDescriptor)node).getTestPresentation() + tree(node.getChildren()));
    }
    return result;
  }

  @Test
  public void libFolderShowsClassesMethodsAndFoldersButNotStandardAssets() {
    LibFolderNode lib = new LibFolderNode(module, null);
    assertEquals("[Lib: Lib[RClass: Shop[RMethod: open[]], Folder: tasks[File: notes.yml[]]]]",
                 tree(Collections.singletonList(lib)).toString());
    assertTrue(lib.contains(LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib/tasks/notes.yml"))));
    assertFalse(lib.contains(LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib/assets/javascripts/app.js"))));
  }
}
