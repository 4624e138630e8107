/*
 * Reports the ERb RHTML language as the only view language for Rails views.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.lang.Language;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

public class ErbRailsViewFileTypesProvider implements RailsViewFileTypesProvider {

  /**
   * Built once and read-only, so every caller receives the same single-element set and none of
   * them can alter it.
   */
  private final static Set<Language> viewLanguages =
    Collections.unmodifiableSet(new HashSet<Language>(Collections.singletonList(ERbLanguage.RHTML)));


  @NotNull
  public Set<Language> getViewLanguages() {
    return viewLanguages;
  }
}
