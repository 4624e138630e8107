package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.util.NullableConsumer;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RubyFrameworkProjectGenerator;

/**
 * The new project step of one generator. A Ruby framework generator gets the Ruby SDK chooser for its saved
 * settings; other generators show their own settings panel.
 */
public class RubyMineProjectSpecificSettingsStep extends ProjectSettingsStepBase {
  public RubyMineProjectSpecificSettingsStep(@NotNull DirectoryProjectGenerator generator,
                                             @NotNull NullableConsumer<ProjectSettingsStepBase> callback) {
    super(generator, callback);
  }

  @Override
  protected JPanel createAdvancedSettings() {
    if (myProjectGenerator instanceof RubyFrameworkProjectGenerator) {
      return new EmptyRubyProjectTab().createSettingsPanel(((RubyFrameworkProjectGenerator)myProjectGenerator).getSavedSettings());
    }
    return super.createAdvancedSettings();
  }
}
