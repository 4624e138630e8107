/*
 * Builds a small Rails application in a fresh temporary folder before each test, starts the
 * launcher on it and checks the nodes of the Rails project view. Trees are compared as strings
 * made by tree(), which writes each node's test presentation followed by its children's list in
 * brackets. Providers are looked up among the registered extensions by class, so each test
 * exercises a provider as the launcher registers it. The pane tests build the whole structure from
 * the registered project view pane. tearDown disposes the application after every test.
 */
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
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LibFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromControllersFolderProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromDBFolderProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromHelpersFolderProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromUnclassifiedApplicationHomeFoldersProvider;
import org.jetbrains.plugins.ruby.rails.projectView.v2.providers.FromViewsFolderProvider;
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
    // All files are written before Launcher.start, so they already exist when the project opens;
    // lib/assets/javascripts/app.js lets the tests check that Lib leaves the assets folder out
    // while the module's Assets node shows it.
    RubyTestHelper.write(folder.getRoot(), "config/application.rb", "module Blog\n  class Application\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "lib/shop.rb", "class Shop\n  def open\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "lib/tasks/notes.yml", "a: 1\n");
    RubyTestHelper.write(folder.getRoot(), "lib/assets/javascripts/app.js", "");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/application_controller.rb", "class ApplicationController\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/index.html.erb", "<%= 1 %>\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/post.rb", "class Post < ActiveRecord::Base\n  belongs_to :user\n  has_many :comments\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/users_helper.rb", "module UsersHelper\nend\n");
    RubyTestHelper.write(folder.getRoot(), "db/schema.rb", "ActiveRecord::Schema.define do\nend\n");
    launcher = Launcher.start(folder.getRoot());
    module = RubyTestHelper.railsModule(launcher);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  /**
   * Renders depth first as "presentation[children]": a leaf gives an empty bracket, e.g. "File:
   * notes.yml[]", and a null collection gives an empty list. Every node must be an
   * AbstractRailsPsiNodeDescriptor, or the cast throws ClassCastException.
   */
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
    // Shop's method open is nested under its class, and tasks shows as a folder holding notes.yml.
    // The assets folder is absent from the children.
    assertEquals("[Lib: Lib[RClass: Shop[RMethod: open[]], Folder: tasks[File: notes.yml[]]]]",
                 tree(Collections.singletonList(lib)).toString());
    // contains is checked on the files themselves, so leaving out the assets folder holds for
    // lookups as well as for the displayed children.
    assertTrue(lib.contains(LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib/tasks/notes.yml"))));
    assertFalse(lib.contains(LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib/assets/javascripts/app.js"))));
  }

  /**
   * Returns the first extension of the point that is an instance of the class, or null when none
   * is. Callers dereference the result at once, so a missing registration surfaces as a
   * NullPointerException.
   */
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
    // UsersController carries its partials folder users, its helper and its action index with the
    // view index.html.erb. ApplicationController sits apart, under an Application node.
    assertEquals("[Controllers: controllers[Controller: UsersController[Partials: users[], UsersHelper[], Action: index[View: index.html.erb[]]]], " +
                 "Application[Controller: ApplicationController[]]]", tree((List)nodes).toString());
  }

  @Test
  public void modelsProviderShowsTheModelsFolderAndNothingOutsideIt() {
    VirtualFile models = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "app/models"));
    List<? extends RailsNodeDescriptor> nodes = provider(FromModelsFolderProvider.class).createNodeDescriptorFor(
      PsiManager.getInstance(launcher.getProject()).findDirectory(models), models, module, null);
    // Post is the only child of Models; its belongs_to and has_many lines add no nodes.
    assertEquals("[Models[RClass: Post[]]]", tree((List)nodes).toString());
    VirtualFile lib = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), "lib"));
    // Given a folder outside app/models, the provider returns an empty list rather than null.
    assertTrue(provider(FromModelsFolderProvider.class).createNodeDescriptorFor(
      PsiManager.getInstance(launcher.getProject()).findDirectory(lib), lib, module, null).isEmpty());
  }

  /** The nodes the registered provider of the class makes for the file or folder at the path. */
  private String nodes(Class<?> providerClass, String path) {
    // A missing path gives a null file, so the isDirectory check below throws.
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(new File(folder.getRoot(), path));
    PsiManager manager = PsiManager.getInstance(launcher.getProject());
    return tree((List)provider(providerClass).createNodeDescriptorFor(
      file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file), file, module, null)).toString();
  }

  @Test
  public void helpersProviderShowsHelpersOfControllers() {
    // Each of the helpers, views and db providers recognises its own file and returns nothing for
    // the lib folder.
    assertEquals("[UsersHelper[]]", nodes(FromHelpersFolderProvider.class, "app/helpers/users_helper.rb"));
    assertEquals("[]", nodes(FromHelpersFolderProvider.class, "lib"));
  }

  @Test
  public void viewsProviderShowsViews() {
    assertEquals("[View: index.html.erb[]]", nodes(FromViewsFolderProvider.class, "app/views/users/index.html.erb"));
    assertEquals("[]", nodes(FromViewsFolderProvider.class, "lib"));
  }

  @Test
  public void dbProviderShowsTheSchema() {
    assertEquals("[DBSchema[]]", nodes(FromDBFolderProvider.class, "db/schema.rb"));
    assertEquals("[]", nodes(FromDBFolderProvider.class, "lib"));
  }

  @Test
  public void unclassifiedProviderShowsOtherFolders() {
    // config is not one of the folders handled by the other providers; the unclassified provider
    // shows it as Config with application.rb inside.
    assertEquals("[Config: config[File: application.rb[]]]", nodes(FromUnclassifiedApplicationHomeFoldersProvider.class, "config"));
  }

  @Test
  public void paneShowsTheRailsModules() {
    // The cast assumes the first registered projectViewPane extension is the Rails pane, and fails
    // if another pane comes first.
    RailsProjectViewPane pane = (RailsProjectViewPane)launcher.getApplication().getExtensions("com.intellij.projectViewPane").get(0);
    AbstractTreeNode root = (AbstractTreeNode)pane.createStructure().getRootElement();
    Collection<? extends AbstractTreeNode> modules = root.getChildren();
    assertEquals(1, modules.size());
    // The only module child carries, by identity, the module taken in setUp.
    assertSame(module, modules.iterator().next().getValue());
  }

  @Test
  public void moduleShowsItsModuleFileAndTheAssetsFiles() throws Exception {
    // The module file is named after the temporary folder, e.g. a folder named junit42 gets
    // junit42.iml.
    RubyTestHelper.write(folder.getRoot(), folder.getRoot().getName() + ".iml", "<module version=\"4\"/>\n");
    RubyTestHelper.write(folder.getRoot(), "app/assets/javascripts/posts.js", "var posts;\n");
    RubyTestHelper.write(folder.getRoot(), "app/assets/stylesheets/posts.css", "p {}\n");
    // The flag is set before createStructure, so it is present when the module node is built.
    module.putUserData(RailsModuleNode.RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES, Boolean.TRUE);
    RailsProjectViewPane pane = (RailsProjectViewPane)launcher.getApplication().getExtensions("com.intellij.projectViewPane").get(0);
    AbstractTreeNode<?> moduleNode = ((AbstractTreeNode<?>)pane.createStructure().getRootElement()).getChildren().iterator().next();
    String tree = tree(moduleNode.getChildren()).toString();
    assertTrue(tree, tree.contains("File: " + folder.getRoot().getName() + ".iml[]"));
    // The javascripts folders of app/assets and lib/assets appear as two separate nodes with the
    // same label, one per source folder, followed by stylesheets.
    assertTrue(tree, tree.contains("Assets[Assets: javascripts(javascripts)[File: posts.js[]], Assets: javascripts(javascripts)[File: app.js[]], " +
                                   "Assets: stylesheets(stylesheets)[File: posts.css[]]]"));
  }
}
