package org.jetbrains.plugins.ruby.rails;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Names the languages that Rails views are written in (ERb, and those other plug-ins add).
 */
public interface RailsViewFileTypesProvider {
  ExtensionPointName<RailsViewFileTypesProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rails.viewFileTypesProvider");

  @NotNull
  Set<Language> getViewLanguages();
}
