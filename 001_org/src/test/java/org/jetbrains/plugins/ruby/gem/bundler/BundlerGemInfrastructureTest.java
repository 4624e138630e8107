/*
 * Checks the Bundler gem infrastructure in two tests. The first saves all documents from a pooled
 * thread. The second opens a module with a Gemfile and a Ruby SDK and starts the gem requirements
 * watcher. It then checks the gems required, the missing gems flag, the lock file Bundler writes
 * and the flag after an unknown gem is added.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;

public class BundlerGemInfrastructureTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 10000)
  public void savesDocumentsFromAPooledThread() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    BundlerGemInfrastructure infrastructure = BundlerGemInfrastructure.getInstance();
    assertNotNull(infrastructure);
    // get() waits for the task and rethrows any exception it raised, and the test timeout bounds
    // the wait.
    launcher.getApplication().executeOnPooledThread(infrastructure::saveAllDocuments).get();
    launcher.getApplication().dispose();
  }

  @Test(timeout = 120000)
  public void theModuleWithAGemfileHasItsGemsToldAndInstalledByBundler() throws Exception {
    // The Gemfile exists before the project opens, so the module picks it up.
    RubyTestHelper.write(folder.getRoot(), "Gemfile", "gem 'rake'\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    Sdk sdk = RubyTestHelper.addRubySdk(launcher);
    try {
      Module module = RubyTestHelper.module(launcher);
      // The watcher is started before the module's gems are queried.
      GemRequirementsChangeWatcher.getInstance(module).start();
      ModuleGemInfrastructure infrastructure = ModuleGemInfrastructure.getInstance(module);
      Set<String> required = new TreeSet<String>();
      // A TreeSet sorts the names, so the expected string does not depend on the order in which
      // the gems are returned.
      for (GemInfo gem : infrastructure.getModuleRequiredGems(GemManager.getInstance().getAllGems(sdk))) required.add(gem.getName());
      // bundler counts as required although the Gemfile names only rake.
      assertEquals("[bundler, rake]", required.toString());
      assertEquals(Boolean.FALSE, infrastructure.hasMissingGems(sdk, true));
      // The result of the check is also stored as user data on the module's Gemfile.
      assertEquals(Boolean.FALSE, BundlerUtil.getGemFile(module).getUserData(BundlerGemInfrastructure.GEMFILE_HAS_MISSING_GEMS));

      infrastructure.updateModuleGemset();
      File lock = new File(folder.getRoot(), "Gemfile.lock");
      while (!BundlerGitLockReader.getInstance(module).isLocked()) Thread.sleep(100);
      assertTrue(BundlerGitLockReader.getInstance(module).getDependency("rake") != null);

      RubyTestHelper.write(folder.getRoot(), "Gemfile", "gem 'rake'\ngem 'no_such_gem'\n");
      // Deleting the lock file leaves the new gem unresolved.
      assertTrue(lock.delete());
      // Now no_such_gem counts as missing, and the flag on the Gemfile changes to TRUE.
      assertEquals(Boolean.TRUE, infrastructure.hasMissingGems(sdk, true));
      assertEquals(Boolean.TRUE, BundlerUtil.getGemFile(module).getUserData(BundlerGemInfrastructure.GEMFILE_HAS_MISSING_GEMS));
    }
    finally {
      // Disposes the launcher together with the SDK the test added.
      RubyTestHelper.dispose(launcher, sdk);
    }
  }
}
