/*
 * Looks up messages of the coverage support by key in the RCovBundle resource bundle, formatting
 * with MessageFormat only when parameters are passed.
 */
package org.jetbrains.plugins.ruby.coverage;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * User-visible messages of the Ruby coverage support, from org/jetbrains/plugins/ruby/coverage/RCovBundle.properties.
 */
public class RCovBundle {
  @NonNls private static final String BUNDLE = "org.jetbrains.plugins.ruby.coverage.RCovBundle";

  private RCovBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) final String key, @NotNull final Object... params) {
    final String value = ResourceBundle.getBundle(BUNDLE).getString(key);
    // Without parameters the text is returned unchanged, so a single quote in it is not taken as
    // MessageFormat quoting.
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
