/*
 * Shows the module's Spork server launch settings panel in a dialog. After it closes, callers read
 * the chosen test framework and the bootstrap flag through the two getters, which ask the settings
 * panel directly.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Asks which test framework the Spork server is started for and whether it bootstraps first.
 */
public class SporkLaunchOptionsDialog extends DialogWrapper {
  private final SporkServerLaunchSettings settings;

  public SporkLaunchOptionsDialog(@NotNull final Module module) {
    super(module.getProject());
    settings = new SporkServerLaunchSettings(module);
    setTitle(RBundle.message("spork.run.settings.title"));
    setOKButtonText(RBundle.message("spork.run.settings.button.ok.caption"));
    // The settings must be assigned before this call, because init() builds the dialog through
    // createCenterPanel, which reads them.
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return settings.getContentPane();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return settings.getPreferredFocusedComponent();
  }

  public SupportedTestFramework getSelectedFramework() {
    return settings.getSelectedFramework();
  }

  public boolean shouldPerformBootstrap() {
    return settings.performBootstrap();
  }
}
