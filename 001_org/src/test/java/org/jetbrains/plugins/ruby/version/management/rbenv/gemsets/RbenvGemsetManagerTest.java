/*
 * Checks that RbenvGemsetManager finds shims and gemsets under an rbenv folder in a temporary user
 * home. The `user.home` property is pointed at the temporary folder for the test and restored in
 * the finally block. One SDK lives under `.rbenv/versions` and another at a system path, and both
 * carry the same gemset data.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.idea.Launcher;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

public class RbenvGemsetManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void gemsetsOfInterpretersUnderRbenvVersionsOnly() throws Exception {
    // Skipped when RBENV_ROOT is set, since the test relies on the rbenv folder being found under
    // the user home.
    Assume.assumeTrue(System.getenv("RBENV_ROOT") == null);
    final String home = System.getProperty("user.home");
    // The launcher starts before `user.home` is changed.
    Launcher launcher = Launcher.start(folder.newFolder("project"));
    System.setProperty("user.home", folder.getRoot().getPath());
    try {
      RbenvGemsetManager manager = RbenvGemsetManager.getInstance();
      assertTrue(new File(folder.getRoot(), ".rbenv/shims").mkdirs() && new File(folder.getRoot(), ".rbenv/shims/rake").createNewFile());
      assertEquals(new File(folder.getRoot(), ".rbenv/shims/rake").getPath(), manager.getShimsCommandPath("rake"));
      // No `rails` shim file exists, so its path is null.
      assertNull(manager.getShimsCommandPath("rails"));

      // The interpreter path lies under `.rbenv/versions` in the temporary home.
      ProjectJdkImpl rbenv = new ProjectJdkImpl("2.7", RubySdkType.getInstance(), folder.getRoot() + "/.rbenv/versions/2.7.0/bin/ruby", null);
      RubySdkAdditionalData data = new RubySdkAdditionalData(rbenv.getHomePath());
      // The gemset name is kept in the field named for RVM.
      data.setRVMGemsetName("blog");
      rbenv.setSdkAdditionalData(data);
      assertEquals("blog", manager.getRbenvGemset(rbenv));
      ProjectJdkImpl system = new ProjectJdkImpl("system", RubySdkType.getInstance(), "/usr/bin/ruby", null);
      system.setSdkAdditionalData(data);
      assertFalse(manager.isRbenvSdk(system));
      // Although it carries the same "blog" data, a ruby outside the rbenv folder has no rbenv
      // gemset.
      assertNull(manager.getRbenvGemset(system));
    }
    finally {
      System.setProperty("user.home", home);
      launcher.getApplication().dispose();
    }
  }
}
