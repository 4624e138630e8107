/*
 * Checks that the i18n settings page shows the module's folders in its list, reports a change once
 * a folder is added to the list model, and writes the list back to the per-module settings on
 * apply. It then passes the settings through getState and loadState into a fresh instance and
 * compares folders and load paths.
 */
package org.jetbrains.plugins.ruby.i18n.config;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.jdom.Element;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class I18nConfigurableTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void appliesTheListedFoldersToTheModuleSettings() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    RSupportPerModuleSettings settings = RSupportPerModuleSettings.getInstance(module);
    settings.setI18nFolders(Collections.singletonList("/app/config/locales"));

    I18nConfigurable configurable = new I18nConfigurable(module);
    // Finds the first JList in the created component; the cast expects the page to build that list
    // over a DefaultListModel.
    DefaultListModel model = (DefaultListModel)RubyTestHelper.find(configurable.createComponent(), JList.class, null).getModel();
    assertEquals("/app/config/locales", model.get(0));
    assertFalse(configurable.isModified());
    model.addElement("/app/i18n");
    // Editing the model alone makes isModified true; apply then copies the list into the settings,
    // keeping its order.
    assertTrue(configurable.isModified());
    configurable.apply();
    assertEquals(Arrays.asList("/app/config/locales", "/app/i18n"), settings.getI18nFolders());

    Element state = settings.getState();
    RSupportPerModuleSettings loaded = new RSupportPerModuleSettings();
    loaded.loadState(state);
    assertEquals(settings.getI18nFolders(), loaded.getI18nFolders());
    assertEquals(settings.getLoadPaths(), loaded.getLoadPaths());
    launcher.getApplication().dispose();
  }
}
