/*
 * Gives Ruby run configurations a bundle exec setting and its editor, and looks up the bundler gem
 * for a configuration from its SDK and module.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.options.SettingsEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;

/**
 * Gives Ruby run configurations the bundle exec setting, off on a new template, and its editor.
 */
public class BundlerRunConfigurationExtension extends RubyRunConfigurationExtension {
    @Override
    public void extendTemplateConfiguration(@NotNull final AbstractRubyRunConfiguration configuration) {
        // A new BundleExecSettings has isBundleExecEnabled false, the boolean default, so
        // templates start without bundle exec; putTo stores a copy as copyable user data, so
        // configurations cloned from the template inherit it.
        BundleExecSettings.putTo(configuration, new BundleExecSettings());
    }

    @Override
    public <T extends AbstractRubyRunConfiguration> SettingsEditor<T> createEditor(@NotNull final T configuration) {
        // A fresh editor per call, with no state taken from the configuration here.
        return new BundlerExecSettingsEditor<T>();
    }

    @NotNull
    @Override
    public String getEditorTitle() {
        return RBundle.message("run.configuration.extension.bundler.editor.title");
    }

    @Nullable
    public static GemInfo getBundlerGem(@NotNull final AbstractRubyRunConfiguration configuration, final boolean useDependency) {
        // Null when BundlerUtil finds no bundler gem for this SDK and module.
        return BundlerUtil.getBundlerGem(configuration.getSdk(), configuration.getModule(), useDependency);
    }

    public static boolean isTestUnitLoadPathPatchRequired(@NotNull final AbstractRubyRunConfiguration configuration) {
        // No configuration here runs with the Test::Unit load path patch (setTeamcityLoader is never set).
        return false;
    }
}
