/*
 * Serves a YAML locale file to the LocaleEntry API, passing locale, keys, key and record lookup
 * and record creation straight to one I18nYAMLAdapter built over the same file.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

import java.util.List;

import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * A locale file in YAML.
 */
public class YAMLLocaleEntry extends LocaleEntry {
  private final I18nYAMLAdapter adapter;

  public YAMLLocaleEntry(final YAMLFile file, final String rootPath) {
    super(file, rootPath);
    adapter = new I18nYAMLAdapter(file);
  }

  public String getLocale() {
    return adapter.getLocale();
  }

  public List<String> getAllKeys() {
    return adapter.getAllKeys();
  }

  public PsiElement getPsiKey(String key) {
    // Unlike RubyLocaleEntry, the key element is found by the adapter itself.
    return adapter.getPsiKey(key);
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
   * A record with no value or a blank one.
   */
  public boolean isEmptyValue(PsiElement elementToFix) {
    // Elements of any other PSI type, such as a Ruby pair, are never reported as empty here.
    if (!(elementToFix instanceof YAMLKeyValue)) {
      return false;
    }
    final String value = ((YAMLKeyValue)elementToFix).getValueText();
    // Null and whitespace-only text both count as empty, e.g. "  " trims to length 0.
    return value == null || value.trim().length() == 0;
  }
}
