package org.jetbrains.plugins.ruby.gem.bundler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;

/**
 * Gives Ruby run configurations the bundle exec setting, off on a new template.
 */
public class BundlerRunConfigurationExtension extends RubyRunConfigurationExtension {
    @Override
    public void extendTemplateConfiguration(@NotNull final AbstractRubyRunConfiguration configuration) {
        BundleExecSettings.putTo(configuration, new BundleExecSettings());
    }

    @Nullable
    public static GemInfo getBundlerGem(@NotNull final AbstractRubyRunConfiguration configuration, final boolean useDependency) {
        return BundlerUtil.getBundlerGem(configuration.getSdk(), configuration.getModule(), useDependency);
    }

    public static boolean isTestUnitLoadPathPatchRequired(@NotNull final AbstractRubyRunConfiguration configuration) {
        // No configuration here runs with the Test::Unit load path patch (setTeamcityLoader is never set).
        return false;
    }
}
