/*
 * Checks that opening a project gives a plain Ruby module the gem facet only when a gemspec lies
 * in its folder, and that reopening never adds a second facet.
 */
package org.jetbrains.plugins.ruby.config;

import com.intellij.facet.FacetManager;
import com.intellij.idea.Launcher;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.gem.application.facet.GemFacetType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

public class RubyModuleConverterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Each call opens the folder anew and disposes the application in finally, so every call sees a
   * fresh conversion.
   */
  private boolean opensWithGemFacet() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      return FacetManager.getInstance(RubyTestHelper.module(launcher)).getFacetByType(GemFacetType.ID) != null;
    }
    finally {
      launcher.getApplication().dispose();
    }
  }

  @Test
  public void aRubyModuleBesideAGemspecGetsTheGemFacetOnceWhenTheProjectOpens() throws Exception {
    String moduleFile = ".idea/" + folder.getRoot().getName() + ".iml";
    RubyTestHelper.write(folder.getRoot(), moduleFile, "<module type=\"RUBY_MODULE\" version=\"4\"/>\n");
    assertFalse(opensWithGemFacet());
    folder.newFile("x.gemspec");
    assertTrue(opensWithGemFacet());
    assertTrue(opensWithGemFacet());
    String converted = FileUtil.loadFile(new File(folder.getRoot(), moduleFile));
    // The first and last index of "<facet" match only when the saved module file holds at most one
    // facet; the file text serves as the failure message.
    assertEquals(converted, converted.indexOf("<facet"), converted.lastIndexOf("<facet"));
  }
}
