/*
 * Looks up a text by key in the messages.WDBundle resource bundle and fills its {0}, {1}...
 * placeholders with the given values through MessageFormat.
 */
package com.jetbrains.plugins.webDeployment;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The web deployment texts, from messages/WDBundle.properties.
 */
public class WDBundle {
  @NonNls private static final String BUNDLE = "messages.WDBundle";

  private WDBundle() {
  }

  @NotNull
  public static String message(@PropertyKey(resourceBundle = BUNDLE) String key, Object... params) {
    // A key absent from the bundle throws MissingResourceException.
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }
}
