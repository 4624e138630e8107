package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemUtil;

/**
 * Cucumber support of a module.
 */
public class RubyCucumberUtil {
  @NonNls private static final String[] CUCUMBER_GEM_NAMES = {"cucumber", "cucumber-rails"};
  @NonNls private static final String[] CUCUMBER_PLUGIN_NAMES = {"cucumber", "cucumber-rails"};

  private RubyCucumberUtil() {
  }

  /**
   * Whether the module's Ruby SDK has the cucumber gem, or its Rails application the cucumber plug-in.
   */
  public static boolean isCucumberSupportEnabled(@NotNull final Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, CUCUMBER_GEM_NAMES, CUCUMBER_PLUGIN_NAMES);
  }
}
