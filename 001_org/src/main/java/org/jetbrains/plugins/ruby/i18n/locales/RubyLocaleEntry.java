/*
 * Serves a Ruby-hash locale file to the LocaleEntry API by delegating locale, key listing, lookup
 * and record creation to one I18nRubyAdapter built over the same file.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * A locale file holding a Ruby hash.
 */
public class RubyLocaleEntry extends LocaleEntry {
  /**
   * Created once per entry; the adapter searches the PSI again on each call, so results follow
   * edits of the file.
   */
  private final I18nRubyAdapter adapter;

  public RubyLocaleEntry(final RFile file, final String rootPath) {
    super(file, rootPath);
    adapter = new I18nRubyAdapter(file);
  }

  public String getLocale() {
    return adapter.getLocale();
  }

  public List<String> getAllKeys() {
    return adapter.getAllKeys();
  }

  public PsiElement getPsiKey(String key) {
    final RAssoc record = adapter.getRecord(key);
    // Returns the key node of the pair, not the whole pair as getRecord does; null when any part
    // of the dotted path is missing.
    return record != null ? record.getKey() : null;
  }

  /**
   * @param elementName key without the locale part
   */
  public PsiElement getRecord(String elementName) {
    return adapter.getRecord(elementName);
  }

  public UsageInfo createUsageInfo(PsiElement psiElement) {
    return new UsageInfo(psiElement);
  }

  public void createI18nRecord(String key, String value) {
    adapter.createI18nRecord(key, value);
  }

  /**
   * A pair with no value, nil, or an empty string.
   */
  public boolean isEmptyValue(PsiElement elementToFix) {
    if (!(elementToFix instanceof RAssoc)) {
      return false;
    }
    final RPsiElement value = ((RAssoc)elementToFix).getValue();
    // nil is matched by its literal text; any other value counts as empty when its text is blank
    // after TextUtil.removeQuoting and trimming.
    return value == null || "nil".equals(value.getText()) || TextUtil.removeQuoting(value.getText()).trim().length() == 0;
  }
}
