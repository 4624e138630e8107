/*
 * Looks up user-visible messages by key in the RBundle resource bundle, and formats them with
 * MessageFormat only when parameters are passed.
 */
package org.jetbrains.plugins.ruby;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * User-visible messages of the Ruby support, from org/jetbrains/plugins/ruby/RBundle.properties.
 */
public class RBundle {
  @NonNls private static final String BUNDLE = "org.jetbrains.plugins.ruby.RBundle";

  private RBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) final String key, @NotNull final Object... params) {
    final String value = ResourceBundle.getBundle(BUNDLE).getString(key);
    // With no parameters the text is returned as it is, so quotes and braces in it are not treated
    // as MessageFormat syntax.
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
