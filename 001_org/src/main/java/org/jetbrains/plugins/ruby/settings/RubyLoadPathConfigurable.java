/*
 * Shows a folder chooser for the module's load path and writes the edited list back to the
 * module's Ruby settings on apply. createComponent must run before isModified, apply or reset,
 * because each of them uses the chooser panel it creates.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.config.I18nFoldersChooserPanel;

/**
 * Edits the folders a module adds to the Ruby load path (kept in the module's Ruby settings).
 */
public class RubyLoadPathConfigurable implements Configurable {
  private final Module module;
  private I18nFoldersChooserPanel chooserPanel;
  /**
   * The list that the chooser panel was built with. apply stores it in the settings.
   */
  private List<String> loadPaths;

  public RubyLoadPathConfigurable(Module module) {
    this.module = module;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return RBundle.message("module.settings.dialog.load.path.tab.title");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }

  @Override
  public JComponent createComponent() {
    // The panel edits a copy: the module's settings change on apply only.
    loadPaths = new ArrayList<String>(RSupportPerModuleSettings.getInstance(module).getLoadPaths());
    chooserPanel = new I18nFoldersChooserPanel(loadPaths, module.getProject());
    return chooserPanel.getContentPane();
  }

  @Override
  public boolean isModified() {
    return chooserPanel.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    chooserPanel.apply();
    // The panel applies its edits first. setLoadPaths then copies the list, so later edits reach
    // the settings only on the next apply.
    RSupportPerModuleSettings.getInstance(module).setLoadPaths(loadPaths);
  }

  @Override
  public void reset() {
    chooserPanel.reset();
  }

  @Override
  public void disposeUIResources() {
  }
}
