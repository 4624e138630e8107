package org.jetbrains.plugins.ruby.rails.debug;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebuggerSupportUtils;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class RailsContextInfoProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher myLauncher;

  @Test
  public void paramsAreEvaluatedInControllersOnly() throws Exception {
    write("app/controllers/users_controller.rb", "class UsersController < ApplicationController\n  def show\n  end\nend\n");
    write("app/models/user.rb", "class User\n  def show\n  end\nend\n");
    myLauncher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(myLauncher.getProject()).getModules()[0];
    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);

    assertEquals("[params]", contextNames("app/controllers/users_controller.rb").toString());
    assertEquals("[]", contextNames("app/models/user.rb").toString());
    myLauncher.getApplication().dispose();
  }

  private List<String> contextNames(String path) {
    RFile file = (RFile)PsiManager.getInstance(myLauncher.getProject())
      .findFile(myLauncher.getProject().getBaseDir().findFileByRelativePath(path));
    List<String> names = new ArrayList<String>();
    RubyDebuggerSupportUtils.collectContextInfoFromProviders(file, null, names);
    return names;
  }

  private void write(String path, String text) throws Exception {
    File file = new File(folder.getRoot(), path);
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.write(file.toPath(), text.getBytes());
  }
}
