/*
 * Checks that the project type usage collector reports a module with a Ruby SDK as "plain ruby"
 * until a `.gemspec` file is in the project folder, and as "gem" after that. The same collector
 * and project are queried before and after the file is created.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.idea.Launcher;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.*;

public class RubyProjectTypeUsageCollectorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void tellsGemModulesFromPlainRubyOnes() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    ModuleUsageCollector collector = null;
    // The loop keeps the last extension that is a `RubyProjectTypeUsageCollector`.
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.statistics.usagesCollector")) {
      if (extension instanceof RubyProjectTypeUsageCollector) collector = (ModuleUsageCollector)extension;
    }
    String home = RubySdkType.getInstance().suggestHomePath();
    // The module is given the machine's Ruby so that it counts as a Ruby module at all.
    ModuleRootModificationUtil.setModuleSdk(ModuleManager.getInstance(launcher.getProject()).getModules()[0],
                                            new ProjectJdkImpl("ruby", RubySdkType.getInstance(), home, null));
    // With no gemspec, the result is a single usage "plain ruby" counted once.
    assertEquals(Collections.singleton(new UsageDescriptor("plain ruby", 1)), collector.getProjectUsages(launcher.getProject()));
    // An empty `mylib.gemspec` at the folder root is enough to change the result; its content is
    // never read by this test.
    assertTrue(new File(folder.getRoot(), "mylib.gemspec").createNewFile());
    assertEquals(Collections.singleton(new UsageDescriptor("gem", 1)), collector.getProjectUsages(launcher.getProject()));
    launcher.getApplication().dispose();
  }
}
