/*
 * Plugs Ruby behaviour into the platform's new-project wizard by passing a private Customization
 * to the superclass constructor. The customization supplies the settings object for each
 * generator's step and the empty-project generator. It also supplies the Ruby-specific settings
 * step and a filter that drops hidden generators.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.HideableProjectGenerator;
import com.intellij.util.NullableConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyFrameworkProjectGenerator;
import org.jetbrains.plugins.ruby.RubyProjectSettings;

public class RubyMineNewProjectStep extends AbstractNewProjectStep {

  public RubyMineNewProjectStep() {
    super(new Customization());
  }

  private static class Customization extends AbstractNewProjectStep.Customization {
    @NotNull
    @Override
    protected NullableConsumer<ProjectSettingsStepBase> createCallback() {
      return new AbstractCallback() {
        @Nullable
        @Override
        protected Object getProjectSettings(@NotNull final DirectoryProjectGenerator generator) {
          // Generator kinds are checked in this order: a Ruby framework generator's saved
          // settings, then a web template's peer settings. Any other generator gets a fresh
          // default RubyProjectSettings.
          if (generator instanceof RubyFrameworkProjectGenerator) {
            return ((RubyFrameworkProjectGenerator)generator).getSavedSettings();
          }
          if (generator instanceof WebProjectTemplate) {
            return ((WebProjectTemplate)generator).getPeer().getSettings();
          }
          return new RubyProjectSettings();
        }
      };
    }

    @NotNull
    @Override
    protected DirectoryProjectGenerator createEmptyProjectGenerator() {
      return new EmptyRubyProjectTemplate();
    }

    @NotNull
    @Override
    protected ProjectSettingsStepBase createProjectSpecificSettingsStep(@NotNull DirectoryProjectGenerator generator,
                                                                        @NotNull NullableConsumer<ProjectSettingsStepBase> callback) {
      return new RubyMineProjectSpecificSettingsStep(generator, callback);
    }

    @Override
    protected boolean shouldIgnore(@NotNull final DirectoryProjectGenerator generator) {
      // Only generators that implement HideableProjectGenerator and report themselves hidden are
      // left out of the wizard; all others are shown.
      return (generator instanceof HideableProjectGenerator && ((HideableProjectGenerator)generator).isHidden());
    }
  }
}
