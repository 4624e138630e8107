/*
 * Opens small Rails apps written to a temporary folder and asks the registered
 * RailsWebBrowserUrlProvider for URLs. The first test covers three cases. A view served through a
 * named route gets that route's path. A caret inside a controller action with no route gets the
 * default controller/action path. A layout gets no URL. The second test shows that the view of a
 * namespaced controller follows the route declared inside namespace :admin. Meanwhile a plain
 * controller with the same class name keeps its own default path. Both tests find files through
 * psi, which resolves paths against the project's base directory.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.ide.browsers.OpenInBrowserRequest;
import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RailsWebBrowserUrlProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void viewsAndActionsOpenAtTheirRoutes() throws Exception {
    // The route maps GET login to sessions#new, so the new view must open at /login rather than
    // /sessions/new.
    RubyTestHelper.write(folder.getRoot(), "config/routes.rb", "Blog::Application.routes.draw do\n  get 'login' => 'sessions#new', :as => :login\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/sessions_controller.rb", "class SessionsController < ApplicationController\n  def new\n  end\n\n  def destroy\n    reset_session\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/sessions/new.html.erb", "<form></form>\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/layouts/application.html.erb", "<%= yield %>\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Module module = RubyTestHelper.railsModule(launcher);
      WebBrowserUrlProvider provider = null;
      // The provider is found by scanning the extension point; the last match is kept, and none
      // found fails the next assertion.
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.webBrowserUrlProvider")) {
        if (extension instanceof RailsWebBrowserUrlProvider) provider = (WebBrowserUrlProvider)extension;
      }
      assertNotNull(provider);
      PsiFile view = psi(launcher, "app/views/sessions/new.html.erb");
      assertEquals("http://localhost:3000/login", provider.getUrl(new OpenInBrowserRequest(view, null)).toExternalForm());
      PsiFile controller = psi(launcher, "app/controllers/sessions_controller.rb");
      // The request carries the element at reset_session, so the provider has to work out the
      // enclosing destroy action from that element, not from the file alone.
      OpenInBrowserRequest inAction = new OpenInBrowserRequest(controller, controller.findElementAt(controller.getText().indexOf("reset_session")));
      // routes.rb has no entry for destroy, so the URL is /sessions/destroy on localhost:3000.
      assertEquals("http://localhost:3000/sessions/destroy", provider.getUrl(inAction).toExternalForm());
      // A file under app/views/layouts yields null instead of a URL.
      assertNull(provider.getUrl(new OpenInBrowserRequest(psi(launcher, "app/views/layouts/application.html.erb"), null)));
    }
    finally {
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void aNamespacedControllerOpensAtItsNamespacedRoute() throws Exception {
    // The only route sits in the admin namespace and names the path dash for users#index.
    RubyTestHelper.write(folder.getRoot(), "config/routes.rb", "Blog::Application.routes.draw do\n  namespace :admin do\n    get 'dash' => 'users#index'\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def index\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/admin/users_controller.rb",
          "module Admin\n  class UsersController < ApplicationController\n    def index\n    end\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/users/index.html.erb", "<p></p>\n");
    RubyTestHelper.write(folder.getRoot(), "app/views/admin/users/index.html.erb", "<p></p>\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      RubyTestHelper.railsModule(launcher);
      WebBrowserUrlProvider provider = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.webBrowserUrlProvider")) {
        if (extension instanceof RailsWebBrowserUrlProvider) provider = (WebBrowserUrlProvider)extension;
      }
      // Worked example: users#index has no route of its own, so the plain view gets /users, with
      // index dropped from the path.
      assertEquals("http://localhost:3000/users", provider.getUrl(new OpenInBrowserRequest(psi(launcher, "app/views/users/index.html.erb"), null)).toExternalForm());
      // The admin view belongs to Admin::UsersController#index, which the namespaced route calls
      // dash, giving /admin/dash.
      assertEquals("http://localhost:3000/admin/dash",
                   provider.getUrl(new OpenInBrowserRequest(psi(launcher, "app/views/admin/users/index.html.erb"), null)).toExternalForm());
    }
    finally {
      launcher.getApplication().dispose();
    }
  }

  /**
   * Resolves a path relative to the project's base directory and returns its PSI file.
   */
  private static PsiFile psi(Launcher launcher, String path) {
    return PsiManager.getInstance(launcher.getProject()).findFile(launcher.getProject().getBaseDir().findFileByRelativePath(path));
  }
}
