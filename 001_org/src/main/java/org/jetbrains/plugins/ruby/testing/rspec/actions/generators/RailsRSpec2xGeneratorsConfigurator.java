/*
 * Hides Rails generator actions by name prefix. "test_unit:" generators are hidden only when RSpec
 * Rails support is enabled and the Test::Unit gem is not attached, "rspec:" ones when RSpec
 * support is off, and "cucumber:" ones when Cucumber support is off; all other names stay visible.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.RubyCucumberUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RailsRSpec2xGeneratorsConfigurator implements GeneratorActionConfigurator {
  public static final String GENERATORS_R30_PREFIX = "cucumber:";

  @Override
  public boolean isHidden(@NotNull final SimpleGeneratorAction action, @NotNull final Module module) {
    final String generatorName = action.getGeneratorName();
    // The three prefixes are disjoint, so at most one branch applies to a name.
    if (generatorName.startsWith("test_unit:")) {
      if (!RSpecUtil.isRSpecRailsSupportEnabled(module)) {
        return false;
      }
      // An attached Test::Unit gem keeps these generators visible even with RSpec enabled.
      if (TestUnitUtil.isTestUnitGemAttached(module)) {
        return false;
      }
      return true;
    }

    if (generatorName.startsWith("rspec:")) {
      return !RSpecUtil.isRSpecRailsSupportEnabled(module);
    }

    if (generatorName.startsWith(GENERATORS_R30_PREFIX)) {
      return !RubyCucumberUtil.isCucumberSupportEnabled(module);
    }

    return false;
  }

}
