/*
 * Hides the RSpec install generator once it is no longer needed, and never hides any other
 * generator. The install generator's name is looked up per module through RailsRSpecUtil.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RailsRSpecInstallGeneratorConfigurator implements GeneratorActionConfigurator {

    @Override
    public boolean isHidden(@NotNull final SimpleGeneratorAction action, @NotNull final Module module) {
        final String generatorName = action.getGeneratorName();

        //  only for install here
        if (!RailsRSpecUtil.getRSpecInstallGeneratorName(module).equals(generatorName)) {
            return false;
        }

        //show generator only if RSpec is not found
        final String railsAppHomeDirPathUrl = RailsFacetUtil.getRailsAppHomeDirPathUrl(module);
        // Hidden when RSpec Rails support is already installed under the Rails app home; a null
        // home URL also hides it, because there is no directory to check.
        return railsAppHomeDirPathUrl == null || RSpecUtil.isRSpecRailsSupportInstalledInRailsProject(railsAppHomeDirPathUrl);
    }

}
