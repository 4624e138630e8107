package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

/**
 * A translation record an i18n key resolves to, with the locale file it stands in.
 */
public class I18nResolveResult extends PsiElementResolveResult {
  private final LocaleEntry myLocaleEntry;

  public I18nResolveResult(@NotNull PsiElement record, @NotNull LocaleEntry localeEntry) {
    super(record);
    myLocaleEntry = localeEntry;
  }

  @NotNull
  public LocaleEntry getLocaleEntry() {
    return myLocaleEntry;
  }
}
