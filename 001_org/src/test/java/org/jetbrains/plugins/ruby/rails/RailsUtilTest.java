/*
 * Creates a folder shaped like a Rails app: controllers, two environment files, a unit-test folder
 * and an application.rb declaring module Blog, but no models folder. Before a Rails facet is
 * added, the module reports no Rails support and no controllers root. After the facet is added, it
 * is the project's only Rails module. Its folders, environments and project name are then read
 * from that layout.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RailsUtilTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void foldersOfModuleWithRailsFacet() throws Exception {
    File home = folder.getRoot();
    assertTrue(new File(home, "app/controllers").mkdirs());
    assertTrue(new File(home, "config/environments").mkdirs());
    assertTrue(new File(home, "test/unit").mkdirs());
    Files.write(new File(home, "config/environments/test.rb").toPath(), new byte[0]);
    Files.write(new File(home, "config/environments/development.rb").toPath(), new byte[0]);
    Files.write(new File(home, "config/application.rb").toPath(), "require 'rails'\nmodule Blog\n  class Application\n  end\nend\n".getBytes());
    Launcher launcher = Launcher.start(home);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    assertFalse(RailsFacetUtil.hasRailsSupport(module));
    // Without the facet, even the existing app/controllers folder is not reported.
    assertNull(RailsUtil.getControllersRoot(module));

    FacetManager.getInstance(module).addFacet(BaseRailsFacet.getFacetType(), "Rails", null);
    assertArrayEquals(new Module[]{module}, RailsUtil.getAllModulesWithRailsSupport(launcher.getProject()));
    assertEquals(home.getPath(), RailsFacetUtil.getRailsAppHomeDirPath(module));
    assertEquals(new File(home, "app/controllers").getPath(), RailsUtil.getControllersRoot(module).getPath());
    // app/models was never created, so no models root is returned.
    assertNull(RailsUtil.getModelsRoot(module));
    // The standard unit-test root is test, the parent of the test/unit folder made above.
    assertEquals(new File(home, "test").getPath(), RailsUtil.getTestsStdUnitRoot(module).getPath());
    // Environments come from the files in config/environments and are expected in alphabetical
    // order, development before test.
    assertArrayEquals(new String[]{"development", "test"}, RailsUtil.getAllEnvironments(module));
    // The project name is the module declared in config/application.rb.
    assertEquals("Blog", BaseRailsFacet.getInstance(module).getProjectName());
    launcher.getApplication().dispose();
  }
}
