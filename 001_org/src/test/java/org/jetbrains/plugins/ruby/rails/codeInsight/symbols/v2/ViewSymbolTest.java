/*
 * Writes a Rails application config, a controller and the matching ERB view. The controller
 * declares current_user with helper_method, defines it as private and sets @users in index. The
 * test asks the symbol layer for the scope at a spot inside the view's Ruby code. It expects a
 * ViewSymbol whose children include the controller's helper method and the users field. Project
 * and application are disposed in finally, so a failed assertion still releases them.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import static org.junit.Assert.assertTrue;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewSymbolTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void aViewSeesItsControllersHelperMethodsAndInstanceVariables() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "config/application.rb", "module Shop\n  class Application < Rails::Application\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb",
          "class UsersController < ApplicationController\n  helper_method :current_user\n  def index\n    @users = []\n  end\n" +
          "  private\n  def current_user\n  end\nend\n");
    // The single ERB tag calls current_user; the view path matches the controller name and the
    // index action.
    RubyTestHelper.write(folder.getRoot(), "app/views/users/index.html.erb", "<%= current_user %>\n");
    final Launcher launcher = Launcher.start(folder.getRoot());
    try {
      final Project project = launcher.getProject();
      // Called only for its effect on the project; the returned module is not used.
      RubyTestHelper.railsModule(launcher);
      final PsiFile view = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("app/views/users/index.html.erb"));
      // Asking for the Ruby language picks the element of the Ruby tree at offset 5, which is the
      // u of current_user inside the <%= %> tag.
      final Symbol scope = SymbolUtil.getScopeContext(view.getViewProvider().findElementAt(5, RubyLanguage.INSTANCE));
      assertTrue(String.valueOf(scope), scope instanceof ViewSymbol);
      final List<String> names = new ArrayList<String>();
      // A TypeSet of every Type value asks for children of all kinds; each is recorded as "TYPE
      // name".
      for (Symbol child : scope.getChildren(new TypeSet(Type.values()), null)) names.add(child.getType() + " " + child.getName());
      // containsAll allows extra children. The field shows as users without the @, and
      // current_user is listed although it is private in the controller.
      assertTrue(names.toString(), names.containsAll(List.of("INSTANCE_METHOD current_user", "INSTANCE_FIELD users")));
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
