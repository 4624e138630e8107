/*
 * Checks that the folding option defaults to collapsing i18n messages, that loadState copies the
 * option from another settings object into the application instance, and the name of the first
 * exported settings file.
 */
package org.jetbrains.plugins.ruby.i18n.folding;

import com.intellij.idea.Launcher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class I18nFoldingSettingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void loadStateCopiesTheOption() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    I18nFoldingSettings settings = I18nFoldingSettings.getInstance();
    assertTrue(settings.isCollapseI18nMessages());
    I18nFoldingSettings loaded = new I18nFoldingSettings();
    loaded.setCollapseI18nMessages(false);
    settings.loadState(loaded);
    assertFalse(settings.isCollapseI18nMessages());
    assertEquals("editor.codeinsight.xml", settings.getExportFiles()[0].getName());
    launcher.getApplication().dispose();
  }
}
