package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.facet.FacetManager;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LibFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromControllersFolderProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromModelsFolderProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.RailsProjectViewStructureProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The nodes of the Rails project view over a Rails application's folders, and the structure providers
 * as the launcher registers them.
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
    write("app/controllers/application_controller.rb", "class ApplicationController\nend\n");
    write("app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    write("app/views/users/index.html.erb", "<%= 1 %>\n");
    write("app/models/post.rb", "class Post < ActiveRecord::Base\n  belongs_to :user\n  has_many :comments\nend\n");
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

  private RailsProjectViewStructureProvider provider(Class<?> aClass) {
    for (Object each : launcher.getApplication().getExtensions("org.jetbrains.plugins.ruby.rails.projectViewStructureProvider")) {
      if (aClass.isInstance(each)) return (RailsProjectViewStructureProvider)each;
    }
    return null;
  }

  @Test
  public void controllersProviderShowsControllersWithTheirActionsAndViews() {
    RailsProjectViewStructureProvider provider = provider(FromControllersFolderProvider.class);
    VirtualFile controllers = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "app/controllers"));
    List<? extends RailsNodeDescriptor> nodes = provider.createNodeDescriptorFor(
      PsiManager.getInstance(launcher.getProject()).findDirectory(controllers), controllers, module, null);
    assertEquals("[Controllers: controllers[Controller: UsersController[Partials: users[], Action: index[View: index.html.erb[]]]], " +
                 "Application[Controller: ApplicationController[]]]", tree((List)nodes).toString());
  }

  @Test
  public void modelsProviderShowsTheModelsFolderAndNothingOutsideIt() {
    VirtualFile models = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "app/models"));
    List<? extends RailsNodeDescriptor> nodes = provider(FromModelsFolderProvider.class).createNodeDescriptorFor(
      PsiManager.getInstance(launcher.getProject()).findDirectory(models), models, module, null);
    assertEquals("[Models[RClass: Post[]]]", tree((List)nodes).toString());
    VirtualFile lib = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib"));
    assertTrue(provider(FromModelsFolderProvider.class).createNodeDescriptorFor(
      PsiManager.getInstance(launcher.getProject()).findDirectory(lib), lib, module, null).isEmpty());
  }
}
