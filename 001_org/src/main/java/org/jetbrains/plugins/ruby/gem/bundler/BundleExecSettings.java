package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * Whether a Ruby run configuration runs its program through "bundle exec". Kept on the configuration (a clone
 * keeps a copy); a configuration that has none doesn't.
 */
public class BundleExecSettings {
  private static final Key<BundleExecSettings> KEY = Key.create("BundleExecSettings");

  public boolean isBundleExecEnabled;

  @NotNull
  public static BundleExecSettings createSettings(final boolean bundleExecEnabled) {
    final BundleExecSettings settings = new BundleExecSettings();
    settings.isBundleExecEnabled = bundleExecEnabled;
    return settings;
  }

  /**
   * A copy of the configuration's settings, so that changing it changes the configuration only through putTo.
   */
  @NotNull
  public static BundleExecSettings getFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    final BundleExecSettings settings = configuration.getCopyableUserData(KEY);
    return createSettings(settings != null && settings.isBundleExecEnabled);
  }

  public static void putTo(@NotNull final AbstractRubyRunConfiguration configuration, @NotNull final BundleExecSettings settings) {
    configuration.putCopyableUserData(KEY, createSettings(settings.isBundleExecEnabled));
  }
}
