/*
 * Checks that the Ruby settings of the project's first module survive a round trip through their
 * persisted state. The instance from RModuleUtil must be the same object as the one from
 * RubyModuleSettings.getInstance. A hand-built state element supplies one load path, and setters
 * add two i18n folders and the Spork test framework. A fresh settings object loaded from getState
 * must then report all three values.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;

import static org.junit.Assert.*;

public class RubyModuleSettingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void theModulesRubySettingsAreKeptAndReadBack() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      RubyModuleSettings settings = (RubyModuleSettings)RModuleUtil.getInstance().getRubyModuleSettings(module);
      assertSame(settings, RubyModuleSettings.getInstance(module));
      // The state holds one item child whose value attribute loadState takes as a load path, as
      // the later check of getLoadPaths shows.
      Element saved = new Element("state");
      saved.addContent(new Element("item").setAttribute("value", "/app/lib"));
      settings.loadState(saved);
      settings.setI18nFolders(Arrays.asList("config/locales", "vendor/locales"));
      settings.setSporkLastUsedTestFramework(SupportedTestFramework.RSPEC);

      // A new instance rather than the module's, so the values it reports can only come from the
      // element that getState produced.
      RubyModuleSettings read = new RubyModuleSettings();
      read.loadState(settings.getState());
      assertEquals("[/app/lib]", read.getLoadPaths().toString());
      assertEquals("[config/locales, vendor/locales]", read.getI18nFolders().toString());
      assertEquals(SupportedTestFramework.RSPEC, read.getSporkLastUsedTestFramework());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
