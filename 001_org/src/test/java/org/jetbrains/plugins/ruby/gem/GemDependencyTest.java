/*
 * Checks how a gem dependency made of several version requirements matches installed and frozen
 * gems. It covers a pessimistic bound combined with an exclusion, an unknown operator, a frozen
 * gem whose version comes from its folder name, and saving and restoring the dependency through an
 * XML element.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class GemDependencyTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void pessimisticBoundAndFrozenGems() throws Exception {
    // Both requirements apply together: "~> 13.0" and "!= 13.0.1".
    GemDependency dependency = GemDependency.create("rake", "~> 13.0", "!= 13.0.1");
    assertNotNull(dependency);
    // Worked example: 13.0.6 meets both, 13.0.1 is excluded by "!=", 14.0 is past the "~>" bound,
    // and a gem named rails fails on its name.
    assertTrue(dependency.isSatisfied(new GemInfo("rake", "13.0.6", null)));
    assertFalse(dependency.isSatisfied(new GemInfo("rake", "13.0.1", null)));
    assertFalse(dependency.isSatisfied(new GemInfo("rake", "14.0", null)));
    assertFalse(dependency.isSatisfied(new GemInfo("rails", "13.0.6", null)));
    // An unknown operator such as "??" makes create return null rather than throw.
    assertNull(GemDependency.create("rake", "?? 1"));

    VirtualFile frozen = LocalFileSystem.getInstance().findFileByIoFile(folder.newFolder("rake-12.3"));
    // The version "12.3", parsed from the folder name "rake-12.3", is below 13.0.
    assertFalse(dependency.isSatisfied(new FrozenGemInfo("rake", FrozenGemInfo.parseUnfrozenVersion(frozen.getName()), frozen)));
    assertTrue(GemDependency.create("rake", ">= 12").isSatisfied(new FrozenGemInfo("rake", "12.3", frozen)));

    Element state = dependency.getState();
    // Comparing descriptions checks that the saved state rebuilds an equivalent dependency.
    assertEquals(dependency.getDescription(), GemDependency.create(state).getDescription());
  }
}
