/*
 * Checks the Rails extensions for implicit requires, types and symbols against one small
 * application written before each test: a controller with a helper_method and a render of a
 * partial with locals, a route named login, two helpers, a model, and stubs of Rails.env and
 * ActiveSupport::StringInquirer under lib. setUp starts the Launcher and obtains the Rails module
 * that the require provider is asked with; tearDown disposes the project, then the application.
 * Each extension is picked from its extension point by class through extension, and file paths are
 * compared relative to the project base directory.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.idea.Launcher;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ControllerSymbol;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ViewSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.*;

public class RailsCodeInsightProvidersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;
  /**
   * The Rails module of the launched project, passed to the implicit-require provider for both
   * requires and load path.
   */
  private Module myModule;

  @Before
  public void setUp() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "config/application.rb", "module Shop\n  class Application < Rails::Application\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/application_helper.rb", "module ApplicationHelper\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/users_helper.rb", "module UsersHelper\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/user.rb", "class User < ActiveRecord::Base\nend\n");
    // The :as name login is what the controller and view scopes are expected to expose as
    // login_path and login_url.
    RubyTestHelper.write(folder.getRoot(), "config/routes.rb", "Shop::Application.routes.draw do\n  get 'login' => 'sessions#new', :as => 'login'\nend\n");
    // index renders the partial item, which RenderCallIndex must find, and helper_method
    // :current_user is what makes current_user a helper method symbol.
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb",
          "class UsersController < ApplicationController\n  helper_method :current_user\n  def index\n    render :partial => 'item', :locals => {:total => 1}\n  end\n  def current_user\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/_item.html.erb", "<%= item %>\n");
    // Minimal stubs so that Rails.env and ActiveSupport::StringInquirer exist as Ruby source for
    // the type test.
    RubyTestHelper.write(folder.getRoot(), "lib/rails.rb", "module Rails\n  def self.env\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "lib/inquirer.rb", "module ActiveSupport\n  class StringInquirer\n  end\nend\n");
    myLauncher = Launcher.start(folder.getRoot());
    myModule = RubyTestHelper.railsModule(myLauncher);
  }

  @After
  public void tearDown() {
    // The project is disposed before the application that holds it.
    myLauncher.getProject().dispose();
    myLauncher.getApplication().dispose();
  }

  @Test
  public void helpersSeeTheApplicationHelperAndTheFoldersOfTheApplication() {
    ImplicitRequireProvider provider = extension(ImplicitRequireProvider.EP_NAME.getExtensions(), RailsImplicitRequireProvider.class);
    PsiFile helper = psi("app/helpers/users_helper.rb");
    List<String> paths = paths(provider.getImplicitRequires(myModule, helper));
    // ApplicationHelper must come first among the requires of another helper; the other paths are
    // only checked for presence, so their order is free.
    assertEquals("app/helpers/application_helper.rb", paths.get(0));
    assertTrue(paths.contains("config/application.rb"));
    assertTrue(paths.contains("app/models/user.rb"));
    // The load path must contain app, config and lib relative to the project base; further entries
    // are allowed.
    assertTrue(paths(provider.getLoadPath(myModule, helper)).containsAll(List.of("app", "config", "lib")));
  }

  @Test
  public void railsEnvIsAStringInquirer() {
    RubyTypeProvider provider = extension(Extensions.getExtensions(RubyTypeProvider.EP_NAME), RailsTypeProvider.class);
    // The first method in lib/rails.rb is self.env, and its symbol is typed in Context.CLASS.
    RMethod env = PsiTreeUtil.findChildrenOfType(psi("lib/rails.rb"), RMethod.class).iterator().next();
    RType type = provider.createTypeBySymbol(SymbolUtil.getSymbolByContainer(env), Context.CLASS);
    // Only the name of the birth type symbol is compared, not its enclosing module.
    assertEquals("StringInquirer", RTypeUtil.getBirthTypeSymbol(type).getName());
  }

  @Test
  public void aControllerHasItsActionsHelperMethodsRoutesAndHelpers() {
    RubySymbolProvider provider = extension(Extensions.getExtensions(RubySymbolProvider.EP_NAME), RailsSymbolProvider.class);
    PsiFile file = psi("app/controllers/users_controller.rb");
    // The scope is asked for an element inside the index method, the first place the word index
    // appears, and must be a ControllerSymbol rather than a plain method scope.
    Symbol scope = provider.getSymbolScope(file.findElementAt(file.getText().indexOf("index")));
    assertTrue(scope instanceof ControllerSymbol);
    List<String> names = new ArrayList<String>();
    // A TypeSet of every Type value asks for children of all kinds; the second argument is passed
    // as null.
    for (Symbol child : scope.getChildren(new TypeSet(Type.values()), null)) names.add(child.getName());
    // The route helpers login_path and login_url come from the :as name in routes.rb.
    assertTrue(names.containsAll(List.of("index", "current_user", "login_path", "login_url")));
    assertEquals("current_user", scope.getChildren(RailsSymbolTypes.HELPER_METHOD_SYMBOL, null).get(0).getName());
    List<String> included = new ArrayList<String>();
    for (Symbol helper : ((ControllerSymbol) scope).getImplicitIncludes()) included.add(helper.getName());
    // The implicit includes are checked in exact order: the controller's own helper, then
    // ApplicationHelper, then Rails.
    assertEquals(List.of("UsersHelper", "ApplicationHelper", "Rails"), included);
    // For an element at the start of lib/rails.rb, outside the Rails application folders, the
    // provider gives no scope.
    assertNull(provider.getSymbolScope(psi("lib/rails.rb").findElementAt(1)));
  }

  @Test
  public void aPartialHasItsLocalAndTheRoutesAndIsFoundByItsRenderCalls() {
    RubySymbolProvider provider = extension(Extensions.getExtensions(RubySymbolProvider.EP_NAME), RailsSymbolProvider.class);
    PsiFile partial = psi("app/views/users/_item.html.erb");
    // An ERB file holds more than one PSI tree; the Ruby one is taken from the view provider so
    // the scope is asked for a Ruby element.
    PsiElement ruby = partial.getViewProvider().getPsi(RubyLanguage.INSTANCE);
    Symbol scope = provider.getSymbolScope(PsiTreeUtil.getDeepestFirst(ruby));
    assertTrue(scope instanceof ViewSymbol);
    List<String> names = new ArrayList<String>();
    for (Symbol child : scope.getChildren(new TypeSet(Type.values()), null)) names.add(child.getName());
    // The list of names found is the failure message, to show which symbols were there.
    assertTrue(names.toString(), names.containsAll(List.of("item", "login_path")));
    PsiFile controller = psi("app/controllers/users_controller.rb");
    // Searching RenderCallIndex for the partial name item across the project must give exactly one
    // call, located in the controller; each result is mapped to its file for the comparison.
    assertEquals(List.of(controller), ContainerUtil.map(RenderCallIndex.find(myLauncher.getProject(), "item",
                                                                             GlobalSearchScope.projectScope(myLauncher.getProject())), PsiElement::getContainingFile));
  }

  /**
   * Returns the first element of the array that is an instance of the class, cast to it, or fails
   * the test with AssertionError when none is.
   */
  private static <T> T extension(Object[] extensions, Class<T> extensionClass) {
    for (Object extension : extensions) {
      if (extensionClass.isInstance(extension)) return extensionClass.cast(extension);
    }
    throw new AssertionError(extensionClass + " is not registered");
  }

  private List<String> paths(Collection<VirtualFile> files) {
    List<String> paths = new ArrayList<String>();
    VirtualFile base = myLauncher.getProject().getBaseDir();
    // Strips the base path and the separator after it, e.g. base /tmp/x and file
    // /tmp/x/app/models/user.rb give app/models/user.rb; every file must lie under the base
    // directory.
    for (VirtualFile file : files) paths.add(file.getPath().substring(base.getPath().length() + 1));
    return paths;
  }

  private PsiFile psi(String path) {
    return PsiManager.getInstance(myLauncher.getProject()).findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath(path));
  }
}
