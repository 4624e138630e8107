/*
 * Decides whether a Rails generator action is hidden for a module, using the generator name, the
 * attached Rails version and whether RSpec Rails support is enabled. The model, controller and
 * scaffold generators are hidden only on Rails older than 3.0 with RSpec support on. Names in the
 * RSpec 1.x generator set are hidden when RSpec support is off, and every other name stays
 * visible.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RailsRSpec1xGeneratorsConfigurator implements GeneratorActionConfigurator {
  @NonNls private static final String MODEL_GENERATOR_NAME = "model";
  @NonNls private static final String CONTROLLER_GENERATOR_NAME = "controller";
  @NonNls private static final String SCAFFOLD_GENERATOR_NAME = "scaffold";

  @Override
  public boolean isHidden(@NotNull final SimpleGeneratorAction action, @NotNull final Module module) {
    final String generatorName = action.getGeneratorName();

    // hide model, controller, scaffold if rails older than 3.0.0 is used and RSpec support is enabled
    if (CONTROLLER_GENERATOR_NAME.equals(generatorName) ||
        MODEL_GENERATOR_NAME.equals(generatorName) ||
        SCAFFOLD_GENERATOR_NAME.equals(generatorName)) {
      if (!RailsUtil.isAttachedRails_3_0_OrHigher(module)) {
        if (RSpecUtil.isRSpecRailsSupportEnabled(module)) {
          return true;
        }
      }
      return false;
    }

    // Reached only for names other than the three above; a name outside RSPEC_1x_GENERATORS is
    // never hidden, whatever the RSpec state.
    if (!RailsRSpecUtil.RSPEC_1x_GENERATORS.contains(generatorName)){
      return false;
    }

    return !RSpecUtil.isRSpecRailsSupportEnabled(module);
  }

}
