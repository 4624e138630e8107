package org.jetbrains.plugins.ruby.i18n.namesValidator;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which texts can be i18n keys: dot-separated names of letters, digits, '_', '-', '?' and
 * '!', such as "activerecord.errors.blank". In a view, a key may begin with a dot (".title"): it
 * is then taken after the view's prefix.
 */
public class I18nKeyNamesValidator {
  private static final Pattern KEY = Pattern.compile("[\\w\\-?!]+(\\.[\\w\\-?!]+)*");

  private I18nKeyNamesValidator() {
  }

  public static boolean isPossibleKeyName(@NotNull String key) {
    return isPossibleKeyName(key, false);
  }

  public static boolean isPossibleKeyName(@NotNull String key, boolean viewPrefixExists) {
    if (viewPrefixExists && key.startsWith(".")) {
      key = key.substring(1);
    }
    return KEY.matcher(key).matches();
  }
}
