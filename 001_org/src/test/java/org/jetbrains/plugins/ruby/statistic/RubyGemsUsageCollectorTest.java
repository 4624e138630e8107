/*
 * Checks the gem usage collector against a project opened from a temporary folder. With no SDK on
 * the module, it reports no usages. With the machine's Ruby as module SDK, it reports `irb` once.
 * `GemManager` is used to check that the installed `irb` gem is found by module, with its
 * directory named after name and version and a dependency on `reline`.
 */
package org.jetbrains.plugins.ruby.statistic;

import com.intellij.idea.Launcher;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Set;

import static org.junit.Assert.*;

public class RubyGemsUsageCollectorTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void countsInstalledGemsOfRubyModules() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    // The collector is taken as the first extension registered under the statistics usages
    // collector point.
    ModuleUsageCollector collector = (ModuleUsageCollector)launcher.getApplication().getExtensions("com.intellij.statistics.usagesCollector").get(0);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    // the opened folder got this machine's Ruby: the module is taken without it first
    ModuleRootModificationUtil.setModuleSdk(module, null);
    assertTrue(collector.getProjectUsages(launcher.getProject()).isEmpty());

    String home = RubySdkType.getInstance().suggestHomePath();
    // `suggestHomePath()` gives the Ruby found on this machine, whose installed gems the collector
    // then counts.
    ModuleRootModificationUtil.setModuleSdk(module, new ProjectJdkImpl("ruby", RubySdkType.getInstance(), home, null));
    Set<UsageDescriptor> usages = collector.getProjectUsages(launcher.getProject());
    // The set's text is the failure message, so a failing run shows which gems were counted.
    assertTrue(usages.toString(), usages.contains(new UsageDescriptor("irb", 1)));
    GemInfo irb = GemManager.findGem(module, "irb");
    // The gem's file is its directory, named as name, a dash, then version. For example, a version
    // of 1.0.0 would give `irb-1.0.0`.
    assertEquals("irb-" + irb.getVersion(), irb.getFile().getName());
    boolean needsReline = false;
    // `needsReline` becomes true once any dependency is named `reline`, and stays true afterwards.
    for (GemDependency dependency : irb.getDependencies()) needsReline |= dependency.getName().equals("reline");
    assertTrue(needsReline);
    launcher.getApplication().dispose();
  }
}
