/*
 * Writes a controller and a model that both define show, sets up a Rails module and collects the
 * names contributed by the debugger context info providers for each file. Only the controller file
 * yields params and the model yields none. The method is the same in both, so the result turns on
 * the file.
 */
package org.jetbrains.plugins.ruby.rails.debug;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RailsContextInfoProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;

  @Test
  public void paramsAreEvaluatedInControllersOnly() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def show\n  end\nend\n");
    RubyTestHelper.write(folder.getRoot(), "app/models/user.rb", "class User\n  def show\n  end\nend\n");
    myLauncher = Launcher.start(folder.getRoot());
    Module module = RubyTestHelper.railsModule(myLauncher);

    assertEquals("[params]", contextNames("app/controllers/users_controller.rb").toString());
    assertEquals("[]", contextNames("app/models/user.rb").toString());
    myLauncher.getApplication().dispose();
  }

  /**
   * Loads the file by relative path and casts it to RFile, passes null as the second argument and
   * lets the providers append their names into the list.
   */
  private List<String> contextNames(String path) {
    RFile file = (RFile)PsiManager.getInstance(myLauncher.getProject())
      .findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath(path));
    List<String> names = new ArrayList<String>();
    RubyDebuggerSupportUtils.collectContextInfoFromProviders(file, null, names);
    return names;
  }
}
