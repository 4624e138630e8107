/*
 * Checks that Warbler settings are one instance per module, that trace mode defaults to on, and
 * that its value survives getState and loadState into a fresh instance.
 */
package org.jetbrains.plugins.ruby.jruby.warbler;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.jruby.warbler.settings.WarblerSettings;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class WarblerSettingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void traceModeIsKeptPerModule() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    WarblerSettings settings = WarblerSettings.getInstance(module);
    assertSame(settings, WarblerSettings.getInstance(module));
    assertTrue(settings.myWarblerTraceMode);
    settings.myWarblerTraceMode = false;
    Element state = settings.getState();
    WarblerSettings restored = new WarblerSettings();
    restored.loadState(state);
    assertFalse(restored.myWarblerTraceMode);
    // A state element with no children leaves the value unchanged, still false from the previous
    // load.
    restored.loadState(new Element(restored.getID()));
    assertFalse(restored.myWarblerTraceMode);
    try {
      // An unexpected child element makes loadState throw IllegalStateException; fail marks the
      // case where it does not.
      restored.loadState(new Element(restored.getID()).addContent(new Element("item")));
      fail();
    }
    catch (IllegalStateException expected) {
    }
    launcher.getApplication().dispose();
  }
}
