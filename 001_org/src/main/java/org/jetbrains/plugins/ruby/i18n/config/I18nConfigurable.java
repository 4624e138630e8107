/*
 * Settings page for a module's list of i18n folders. createComponent copies the folders from
 * RSupportPerModuleSettings into a list, which it hands to I18nFoldersChooserPanel. isModified,
 * apply and reset all delegate to chooserPanel, so createComponent must run before any of them.
 * apply first calls the panel's apply and then stores that same list object back into the module
 * settings.
 */
package org.jetbrains.plugins.ruby.i18n.config;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;

public class I18nConfigurable implements Configurable {
  private final Module module;
  private I18nFoldersChooserPanel chooserPanel;
  private List<String> folders;

  public I18nConfigurable(Module module) {
    this.module = module;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return RBundle.message("module.settings.dialog.i18n.folders.tab.title");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    RSupportPerModuleSettings moduleSettings = RSupportPerModuleSettings.getInstance(module);
    // The list is a fresh copy, so the stored settings are only replaced when apply passes this
    // list to setI18nFolders.
    this.folders = new ArrayList<String>(moduleSettings.getI18nFolders());

    chooserPanel = new I18nFoldersChooserPanel(folders, module.getProject());
    return chooserPanel.getContentPane();
  }

  @Override
  public boolean isModified() {
    return chooserPanel.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    // The panel's apply runs before setI18nFolders, so whatever the panel does to the shared list
    // happens before the list is saved.
    chooserPanel.apply();

    RSupportPerModuleSettings moduleSettings = RSupportPerModuleSettings.getInstance(module);
    moduleSettings.setI18nFolders(folders);
  }

  @Override
  public void reset() {
    chooserPanel.reset();
  }

  @Override
  public void disposeUIResources() {
  }
}
