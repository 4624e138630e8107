package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;

/**
 * Adapter for I18n locale keys which are stored as a Ruby hash in a .rb file:
 * <pre>
 * {:en => {:inbox => "Inbox", :prohibited => {:no_can_do => "No"}}}
 * </pre>
 * The first pair of the file's outer hash holds the locale.
 */
public class I18nRubyAdapter {
  private final RFile file;

  public I18nRubyAdapter(RFile file) {
    this.file = file;
  }

  /**
   * @return the pair of the outer hash whose key is the locale, or null if the file has no hash
   */
  @Nullable
  public RAssoc getLocaleRecord() {
    final RAssocList hash = PsiTreeUtil.findChildOfType(file, RAssocList.class);
    if (hash != null) {
      for (RPsiElement element : hash.getElements()) {
        if (element instanceof RAssoc) {
          return (RAssoc)element;
        }
      }
    }
    return null;
  }

  /**
   * @return the key of the locale pair, else the file's name without extension
   */
  public String getLocale() {
    final RAssoc localeRecord = getLocaleRecord();
    return localeRecord != null ? localeRecord.getKeyText() : file.getVirtualFile().getNameWithoutExtension();
  }

  /**
   * @param key locale key excluding locale part; an empty key gives the locale pair itself
   * @return the pair at the end of the key's path, or null
   */
  @Nullable
  public RAssoc getRecord(String key) {
    RAssoc record = getLocaleRecord();
    if (key.length() == 0) {
      return record;
    }
    for (String part : key.split("\\.")) {
      record = record != null ? findPair(record.getValue(), part) : null;
    }
    return record;
  }

  @Nullable
  private static RAssoc findPair(@Nullable PsiElement hash, String key) {
    if (hash instanceof RAssocList) {
      for (RPsiElement element : ((RAssocList)hash).getElements()) {
        if (element instanceof RAssoc && key.equals(((RAssoc)element).getKeyText())) {
          return (RAssoc)element;
        }
      }
    }
    return null;
  }

  /**
   * @return the dotted paths, without the locale, of all pairs whose value is not a hash
   */
  public List<String> getAllKeys() {
    final RAssoc localeRecord = getLocaleRecord();
    if (localeRecord == null) {
      return Collections.emptyList();
    }
    final List<String> keys = new ArrayList<String>();
    collectKeys("", localeRecord.getValue(), keys);
    return keys;
  }

  private static void collectKeys(String prefix, @Nullable PsiElement hash, List<String> keys) {
    if (!(hash instanceof RAssocList)) {
      return;
    }
    for (RPsiElement element : ((RAssocList)hash).getElements()) {
      if (element instanceof RAssoc) {
        final RAssoc pair = (RAssoc)element;
        final String key = prefix.length() > 0 ? prefix + "." + pair.getKeyText() : pair.getKeyText();
        if (pair.getValue() instanceof RAssocList) {
          collectKeys(key, pair.getValue(), keys);
        }
        else {
          keys.add(key);
        }
      }
    }
  }

  /**
   * Adds the key's path below the locale pair, the last pair with the given value text.
   */
  public RAssoc createI18nRecord(String key, String text) {
    return I18nRubyUtil.createI18nRecord(getLocaleRecord(), key.split("\\."), text);
  }

  /**
   * @return <code>true</code> if element is a pair of a Ruby locale file whose value is not a hash
   */
  public static boolean isTranslationElement(@NotNull final PsiElement element) {
    return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      public Boolean compute() {
        return element.isValid() && element instanceof RAssoc && element.getContainingFile() != null &&
               I18nUtil.isLocaleFile(element.getContainingFile()) && !(((RAssoc)element).getValue() instanceof RAssocList);
      }
    });
  }

  /**
   * @return the keys of the pair and of the pairs holding it, outermost (the locale) first:
   *         <code>en.prohibited.no_can_do</code>
   */
  public static String getFullKey(@NotNull RAssoc assoc) {
    final StringBuilder result = new StringBuilder();
    for (RAssoc pair = assoc; pair != null; pair = PsiTreeUtil.getParentOfType(pair, RAssoc.class)) {
      if (result.length() > 0) {
        result.insert(0, '.');
      }
      result.insert(0, pair.getKeyText());
    }
    return result.toString();
  }
}
