package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.psi.PsiDirectory;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

/**
 * The translations of a module: its locale files, the locales they define and the keys (without the
 * locale part) each locale holds.
 */
public interface I18nDictionary {
  @NotNull
  Collection<String> getAllLocales();

  @NotNull
  Collection<String> getAllKeys();

  @NotNull
  Collection<LocaleEntry> getAllLocaleEntries();

  /**
   * @return the locales that define the key
   */
  @NotNull
  Set<String> getLocalesByKey(String key);

  /**
   * @return every entry of each locale that defines the key
   */
  @NotNull
  Collection<LocaleEntry> getLocaleEntriesByKey(String key);

  @NotNull
  Collection<LocaleEntry> getLocaleEntriesByLocale(String locale);

  Collection<PsiDirectory> getLocalesFolder();
}
