/*
 * Checks that the stubs of a gem version are looked up as the folder "ruby_stubs/<name>-<version>"
 * under the system path. A version with no such folder gives null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb;

import com.intellij.idea.Launcher;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

public class RubyStubBuilderServiceTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void stubsOfAGemVersionAreItsFolderInTheSystemFolder() throws Exception {
    Launcher launcher = Launcher.start(folder.newFolder("project"));
    // The system path is set after the launcher starts, and getStubs still honours it, so the path
    // is read when stubs are asked for.
    System.setProperty("idea.system.path", folder.getRoot().getPath());
    try {
      // For nokogiri 1.6.0 the folder name is the gem name and version joined by a hyphen.
      File stubs = new File(folder.getRoot(), "ruby_stubs/nokogiri-1.6.0");
      assertTrue(stubs.mkdirs());
      assertEquals(stubs.getPath(), RubyStubBuilderService.getInstance().getStubs(new GemInfo("nokogiri", "1.6.0", null)).getPath());
      // No folder exists for 1.5.0, so the lookup returns null.
      assertNull(RubyStubBuilderService.getInstance().getStubs(new GemInfo("nokogiri", "1.5.0", null)));
    }
    finally {
      // The property is cleared so later tests see the default system path.
      System.clearProperty("idea.system.path");
      launcher.getApplication().dispose();
    }
  }
}
