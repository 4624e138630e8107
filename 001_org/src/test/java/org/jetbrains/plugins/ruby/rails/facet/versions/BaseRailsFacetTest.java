/*
 * Writes a module file by hand that declares a Rails facet whose application home is the blog
 * subfolder, not the project root. It then starts the launcher and checks that the module reports
 * Rails support and that exact home path.
 */
package org.jetbrains.plugins.ruby.rails.facet.versions;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class BaseRailsFacetTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void moduleFileDeclaresRailsFacet() throws Exception {
    File home = folder.getRoot();
    File rails = new File(home, "blog");
    assertTrue(new File(rails, "app/controllers").mkdirs());
    // The module file goes under .idea and is named after the root folder, and it must exist
    // before the launcher starts.
    assertTrue(new File(home, ".idea").mkdirs());
    Files.write(new File(home, ".idea/" + home.getName() + ".iml").toPath(),
                ("<module type=\"RUBY_MODULE\" version=\"4\"><component name=\"FacetManager\">" +
                 "<facet type=\"ruby_on_rails\" name=\"Ruby on Rails\"><configuration>" +
                 "<option name=\"RAILS_APPLICATION_HOME_URL\" value=\"" + "file://" + rails.getPath() + "\"/>" +
                 "</configuration></facet></component></module>").getBytes());
    Launcher launcher = Launcher.start(home);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    assertTrue(RailsFacetUtil.hasRailsSupport(module));
    // The stored URL must come back as the plain path of blog, not of the project root.
    assertEquals(rails.getPath(), RailsFacetUtil.getRailsAppHomeDirPath(module));
    launcher.getApplication().dispose();
  }
}
