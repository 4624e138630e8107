/*
 * Checks that each Rails navigation provider, taken from the registered extensions of
 * RailsNavigateFromProvider, maps a file of a small Rails tree to the controller, helper, model or
 * views it belongs to. Each test writes its Ruby and view files into a JUnit temporary folder,
 * starts a Launcher on that folder and obtains the Rails module before any PSI lookup, because psi
 * reads the project from myLauncher. Views are compared as sorted file-name lists built by names,
 * so the order in which the model returns them does not matter. Each test disposes the application
 * at its end.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers.NavigateFromSpecControllerTestProvider;
import org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers.NavigateFromSpecHelperTestProvider;
import org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers.NavigateFromSpecModelTestProvider;
import org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers.NavigateFromSpecViewTestProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RailsNavigateFromProvidersTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /**
   * Set by each test when it starts the launcher; psi reads the project from it, so psi must not
   * be called before that assignment.
   */
  private Launcher myLauncher;

  @Test
  public void controllerHelperAndViewsOfTheApplicationFolders() throws Exception {
    // The base controller gets no helper file, which is what the null helper check on it further
    // down relies on.
    RubyTestHelper.write(folder.getRoot(), "app/controllers/application_controller.rb", "class ApplicationController\nend\n");
    // The controller sits in the Admin module, so its qualified name is expected as the path
    // admin/users while the class name stays UsersController; a private method load sits next to
    // the public action index.
    RubyTestHelper.write(folder.getRoot(), "app/controllers/admin/users_controller.rb",
          "module Admin\n  class UsersController < ApplicationController\n    def index\n    end\n    private\n    def load\n    end\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/admin/users_helper.rb", "module Admin\n  module UsersHelper\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/admin/users/index.html.erb", "<h1>Users</h1>\n");
    // A second format of the same index action, so the action's views list two files.
    RubyTestHelper.write(folder.getRoot(), "app/views/admin/users/index.json.jbuilder", "json.users\n");
    // A partial, named with a leading underscore; it counts among the controller's views and
    // partials but belongs to no action.
    RubyTestHelper.write(folder.getRoot(), "app/views/admin/users/_form.html.erb", "<form></form>\n");
    // The only layout; it is expected among the controller's layouts and is recognised by
    // RailsLayout but not by RailsView.
    RubyTestHelper.write(folder.getRoot(), "app/views/layouts/application.html.erb", "<%= yield %>\n");
    myLauncher = Launcher.start(folder.getRoot());
    Module module = RubyTestHelper.railsModule(myLauncher);
    // Providers are not constructed here but taken from the registered extensions, so these calls
    // fail with an AssertionError when no instance of the class is registered.
    NavigateFromControllerProvider fromController = provider(NavigateFromControllerProvider.class);
    NavigateFromViewProvider fromView = provider(NavigateFromViewProvider.class);

    PsiFile controllerFile = psi("app/controllers/admin/users_controller.rb");
    RailsController controller = fromController.controllerBy(controllerFile);
    assertEquals("admin/users", controller.getQualifiedName());
    assertEquals("UsersController", controller.getRClass().getName());
    assertEquals("UsersHelper", fromController.helperBy(controllerFile).getModuleName());
    // names sorts the file names as strings, so the partial comes first: the underscore sorts
    // before any lower-case letter.
    assertEquals("[_form.html.erb, index.html.erb, index.json.jbuilder]", names(controller.getAllViewsAndPartials()));
    assertEquals("[application.html.erb]", names(controller.getLayouts()));
    // With no helper file for the base controller, its helper is null.
    assertNull(fromController.controllerBy(psi("app/controllers/application_controller.rb")).getHelper());

    PsiFile viewFile = psi("app/views/admin/users/index.html.erb");
    // assertSame demands that the view provider and the controller provider give the very same
    // class element, not merely an equal one.
    assertSame(controller.getRClass(), fromView.controllerBy(viewFile).getRClass());
    // The first result is cast to RailsView, so for an action template the provider must return a
    // plain view, not a partial or layout.
    RailsView view = (RailsView) fromView.viewsBy(viewFile, false).get(0);
    assertEquals("index", view.getAction().getName());
    // Both formats of index belong to the one action.
    assertEquals("[index.html.erb, index.json.jbuilder]", names(view.getAction().getViews()));
    // A partial yields a view whose action is null.
    assertNull(RailsView.fromFile(psi("app/views/admin/users/_form.html.erb")).getAction());
    // A file under layouts yields no RailsView at all, while RailsLayout.fromFile does accept it.
    assertNull(RailsView.fromFile(psi("app/views/layouts/application.html.erb")));
    assertNotNull(RailsLayout.fromFile(psi("app/views/layouts/application.html.erb")));
    myLauncher.getApplication().dispose();
  }

  @Test
  public void testsAndMailersLeadToTheirSubjects() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/user.rb", "class User < ActiveRecord::Base\nend\n");
    // A functional test names its controller by the class name plus Test; the unit test next to it
    // is the counterpart that must give no controller.
    RubyTestHelper.write(folder.getRoot(), "test/functional/users_controller_test.rb", "class UsersControllerTest\nend\n");
    RubyTestHelper.write(folder.getRoot(), "test/unit/user_test.rb", "class UserTest\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/mailers/notifier.rb", "class Notifier < ActionMailer::Base\n  def welcome\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/notifier/welcome.text.erb", "Hi\n");
    myLauncher = Launcher.start(folder.getRoot());
    RubyTestHelper.railsModule(myLauncher);

    assertEquals("users", provider(NavigateFromFunctionalTestProvider.class).controllerBy(psi("test/functional/users_controller_test.rb")).getQualifiedName());
    // The functional-test provider returns null for a unit test file instead of guessing a
    // controller from the model name.
    assertNull(provider(NavigateFromFunctionalTestProvider.class).controllerBy(psi("test/unit/user_test.rb")));
    assertEquals("User", provider(NavigateFromTestUnitProvider.class).modelBy(psi("test/unit/user_test.rb")).getName());
    PsiFile mailer = psi("app/mailers/notifier.rb");
    // Here the provider gets the element at the start of the welcome method name, the only
    // occurrence of that word in the mailer, and must find the view of that name under
    // app/views/notifier.
    assertEquals("[welcome.text.erb]", names(provider(NavigateFromMailerProvider.class).viewsBy(mailer.findElementAt(mailer.getText().indexOf("welcome")), false)));
    // From the view file itself the same provider gives back that same single view.
    assertEquals("[welcome.text.erb]", names(provider(NavigateFromMailerProvider.class).viewsBy(psi("app/views/notifier/welcome.text.erb"), false)));
    myLauncher.getApplication().dispose();
  }

  @Test
  public void specsLeadToTheirSubjects() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "app/models/user.rb", "class User < ActiveRecord::Base\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/helpers/users_helper.rb", "module UsersHelper\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/index.html.erb", "<h1>Users</h1>\n");
    RubyTestHelper.write(folder.getRoot(), "spec/models/user_spec.rb", "describe User do\nend\n");
    RubyTestHelper.write(folder.getRoot(), "spec/controllers/users_controller_spec.rb", "describe UsersController do\nend\n");
    RubyTestHelper.write(folder.getRoot(), "spec/helpers/users_helper_spec.rb", "describe UsersHelper do\nend\n");
    RubyTestHelper.write(folder.getRoot(), "spec/views/users/index.html.erb_spec.rb", "describe 'users/index' do\nend\n");
    myLauncher = Launcher.start(folder.getRoot());
    RubyTestHelper.railsModule(myLauncher);

    PsiFile modelSpec = psi("spec/models/user_spec.rb");
    // SwitchToModel is looked up by its action id; calling update on it with a model spec must
    // leave it enabled.
    AnAction goToModel = ActionManager.getInstance().getAction("SwitchToModel");
    // The data context answers only the PSI_FILE key, with the model spec, and null for any other
    // id; the presentation is a copy, so the template presentation is not changed by update.
    AnActionEvent event = new AnActionEvent(id -> CommonDataKeys.PSI_FILE.getName().equals(id) ? modelSpec : null,
                                            goToModel.getTemplatePresentation().copy(), "");
    // update only computes the presentation from the event; the action itself is not performed.
    goToModel.update(event);
    assertTrue(event.getPresentation().isEnabled());
    assertEquals("User", provider(NavigateFromSpecModelTestProvider.class).modelBy(modelSpec).getName());
    // The controller spec provider is queried through findController rather than controllerBy.
    assertEquals("users", provider(NavigateFromSpecControllerTestProvider.class).findController(psi("spec/controllers/users_controller_spec.rb")).getQualifiedName());
    assertEquals("UsersHelper", provider(NavigateFromSpecHelperTestProvider.class).helperBy(psi("spec/helpers/users_helper_spec.rb")).getModuleName());
    PsiFile viewSpec = psi("spec/views/users/index.html.erb_spec.rb");
    // The spec path spec/views/users/index.html.erb_spec.rb leads back to
    // app/views/users/index.html.erb.
    assertEquals("[index.html.erb]", names(provider(NavigateFromSpecViewTestProvider.class).viewsBy(viewSpec, false)));
    assertEquals("users", provider(NavigateFromSpecViewTestProvider.class).controllerByFile(viewSpec).getQualifiedName());
    myLauncher.getApplication().dispose();
  }

  /**
   * Scans the registered providers in order and returns the first that is an instance of the
   * requested class, so a subclass instance also matches; when none matches it throws
   * AssertionError, failing the test with the class name instead of a later NullPointerException.
   */
  private <T extends RailsNavigateFromProvider> T provider(Class<T> providerClass) {
    for (RailsNavigateFromProvider provider : RailsNavigateFromProvider.EP_NAME.getExtensions()) {
      if (providerClass.isInstance(provider)) return providerClass.cast(provider);
    }
    throw new AssertionError(providerClass + " is not registered");
  }

  private PsiFile psi(String path) {
    // The path is resolved against the project base directory and must exist there before
    // PsiManager is asked for its PSI file.
    return PsiManager.getInstance(myLauncher.getProject()).findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath(path));
  }

  /**
   * Turns views into a sorted list of their file names, e.g. index.html.erb and _form.html.erb
   * give [_form.html.erb, index.html.erb], rendered with List.toString for a one-line comparison.
   */
  private static String names(List<? extends RailsBaseView> views) {
    List<String> names = new ArrayList<String>();
    for (RailsBaseView view : views) names.add(view.getFile().getName());
    java.util.Collections.sort(names);
    return names.toString();
  }
}
