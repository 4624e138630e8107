package org.jetbrains.plugins.ruby.rails.rspec;

import com.intellij.openapi.module.Module;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

/**
 * RSpec in Rails applications (the rspec-rails gem).
 */
public class RailsRSpecUtil {
  @NonNls private static final String SPEC_SUFFIX = "_spec.rb";
  @NonNls private static final String RB_EXTENSION = ".rb";
  @NonNls private static final String RSPEC_RAILS_GEM = "rspec-rails";
  @NonNls private static final String RSPEC_1x_INSTALL_GENERATOR = "rspec";
  @NonNls private static final String RSPEC_2x_INSTALL_GENERATOR = "rspec:install";

  /**
   * The generators of rspec-rails 1.x (Rails 2).
   */
  @NonNls public static final Set<String> RSPEC_1x_GENERATORS = Collections.unmodifiableSet(
    new HashSet<String>(Arrays.asList(RSPEC_1x_INSTALL_GENERATOR, "rspec_controller", "rspec_model", "rspec_scaffold")));

  private RailsRSpecUtil() {
  }

  /**
   * The name of the file a spec is about: "user_spec.rb" is about "user.rb" and
   * "index.html.erb_spec.rb" about "index.html.erb"; null for a name that is not a spec's.
   */
  @Nullable
  public static String getSpecTargetFileNameBy(@NotNull final String specFileName) {
    if (!specFileName.endsWith(SPEC_SUFFIX) || specFileName.length() == SPEC_SUFFIX.length()) {
      return null;
    }
    final String target = specFileName.substring(0, specFileName.length() - SPEC_SUFFIX.length());
    // a view spec keeps the view's own extensions
    return target.indexOf('.') >= 0 ? target : target + RB_EXTENSION;
  }

  /**
   * "rspec:install" from rspec-rails 2 on (or on Rails 3 and newer when the gem is not found),
   * "rspec" before.
   */
  @NotNull
  public static String getRSpecInstallGeneratorName(@NotNull final Module module) {
    final GemInfo rspecRails = GemManager.findGem(module, RSPEC_RAILS_GEM);
    final boolean rspec2 = rspecRails != null
                           ? VersionComparatorUtil.compare(rspecRails.getVersion(), "2.0.0") >= 0
                           : RailsUtil.isAttachedRails_3_0_OrHigher(module);
    return rspec2 ? RSPEC_2x_INSTALL_GENERATOR : RSPEC_1x_INSTALL_GENERATOR;
  }
}
