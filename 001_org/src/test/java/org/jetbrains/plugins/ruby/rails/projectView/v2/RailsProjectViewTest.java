package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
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
    RubyTestHelper.write(folder.getRoot(), "config/application.rb", "module Blog\n  class Application\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "lib/shop.rb", "class Shop\n  def open\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "lib/tasks/notes.yml", "a: 1\n");
    RubyTestHelper.write(folder.getRoot(), "lib/assets/javascripts/app.js", "");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/application_controller.rb", "class ApplicationController\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/index.html.erb", "<%= 1 %>\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/post.rb", "class Post < ActiveRecord::Base\n  belongs_to :user\n  has_many :comments\nend\n");
    launcher = Launcher.start(folder.getRoot());
    module = RubyTestHelper.railsModule(launcher);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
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
