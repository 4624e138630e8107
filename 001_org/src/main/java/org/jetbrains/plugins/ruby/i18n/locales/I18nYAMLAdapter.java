package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLCompoundValue;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLPsiElement;

/**
 * Adapter for I18n locale keys which are stored as .yaml file.
 */
public class I18nYAMLAdapter {
    private final YAMLFile file;
    private final String locale;

    public I18nYAMLAdapter(YAMLFile file) {
        this.file = file;
        this.locale = getLocale();
    }

    /**
     * Gets locale for this file.
     *
     * @return locale
     */
    @Nullable
    public String getLocale() {
        // An empty key resolves to the top-level record, whose key text is the locale name.
        YAMLKeyValue localeRecord = getRecord("");
        if (localeRecord != null) {
            return localeRecord.getKeyText();
        }
        else {
            // Approximate locale by filename
            return file.getVirtualFile().getNameWithoutExtension();
        }
    }

    /**
     * Gets record for specified i18n key.
     *
     * @param key locale key excluding locale part.
     * @return found record or <code>null</code>
     */
    @Nullable
    public YAMLKeyValue getRecord(String key) {
        // The dot is escaped because split takes a regex. For example, "a.b" becomes the path
        // [locale, a, b], and an empty key becomes [locale] alone.
        String[] keys = key.length() == 0 ? ArrayUtil.EMPTY_STRING_ARRAY : key.split("\\.");
        String[] fullKey = new String[keys.length + 1]; // "locale:key"
        System.arraycopy(keys, 0, fullKey, 1, keys.length);
        fullKey[0] = locale;
        YAMLPsiElement result = YAMLUtil.getRecord(file, fullKey);
        // Returns null both when nothing is found and when the match is not a key/value pair.
        return result instanceof YAMLKeyValue ? (YAMLKeyValue) result : null;
    }

    /**
     * Gets PSI element which represents locate entry key with all
     * parent keys: <code>abe:prohibited.language.no_can_do</code>.
     *
     * @param key locale key excluding locale part.
     * @return PSI element representing found key or <code>null</code> if key not found.
     */
    @Nullable
    public PsiElement getPsiKey(String key) {
        YAMLKeyValue record = getRecord(key);
        return record != null ? record.getKey() : null;
    }

    /**
     * Gets value of i18n key. Returns both PSI element which represent key value and value itself.
     *
     * @param key locale key excluding locale part.
     * @return pair which contain PSI element of the key's value in locale file and actual text of the value.
     *         For example, in case of translation by the following record
     *         <code>inbox: Inbox</code> method will return pair with PSI element of the <code>Inbox</code>
     *         text and <code>Inbox</code> string.
     */
    @Nullable
    public Pair<PsiElement, String> getValue(String key) {
        YAMLKeyValue record = getRecord(key);
        if (record != null) {
            final PsiElement value = record.getValue();
            // Only scalar values count. A key holding a nested mapping gives null.
            if (YAMLUtil.isScalarValue(value)) {
                return Pair.create(value, TextUtil.removeQuoting(value.getText()));
            }
        }
        return null;
    }

    /**
     * Returns keys of this file. For each key full paths from file root is returned. For example,
     * in case of the following in en.yaml
     * <pre>
     * en:
     *   key1: foo
     *   prohibited:
     *     language:
     *       no_can_do: bar
     * </pre> this method will return [key1, prohibited.language.no_can_do] list. It doesn't
     * return locale part of keys. To access certain pair of locale-key use getValue() method which
     * contains locale in it.
     *
     * @return list of all keys of this file.
     */
    public List<String> getAllKeys() {
        return getAllKeys("");
    }

    /**
     * Returns all keys within the given prefix. For example, if a en.yaml file looks like this:
     * <pre>
     * en:
     *   key1: foo
     *   prohibited:
     *     language:
     *       xo_can_do: bar
     * </pre>
     *
     * then calling <code>getAllKeys("prohibited")</code> will return
     * <code>prohibited.language.xo_can_do</code>.
     */
    public List<String> getAllKeys(String keyPrefix) {
        // If the prefix does not exist, the result is an empty list, not null.
        YAMLKeyValue record = getRecord(keyPrefix);
        if (record == null) {
            return Collections.emptyList();
        }
        PsiElement value = record.getValue();
        List<String> keys = new ArrayList<String>();
        collectKeys(keyPrefix, value, keys);
        return keys;
    }

    /**
     * Collects leaf keys as dotted paths under prefix. A key whose value is a scalar or an empty
     * compound is a leaf; anything else is descended into.
     */
    private static void collectKeys(String prefix, PsiElement value, List<String> keys) {
        if (value instanceof YAMLCompoundValue) {
            // No key is added for a compound itself; only its children are visited.
            for (YAMLPsiElement yamlPsiElement : ((YAMLCompoundValue) value).getYAMLElements()) {
                collectKeys(prefix, yamlPsiElement, keys);
            }
        }
        if (value instanceof YAMLKeyValue) {
            YAMLKeyValue yamlKeyValue = (YAMLKeyValue) value;
            PsiElement yamlValue = yamlKeyValue.getValue();
            String key = StringUtil.unquoteString(yamlKeyValue.getKeyText());
            if (prefix.length() > 0) {
                key = prefix + "." + key;
            }
            if (YAMLUtil.isScalarOrEmptyCompoundValue(yamlValue)) {
                keys.add(key);
            }
            else {
                collectKeys(key, yamlValue, keys);
            }
            // A pluralized key is also listed as itself, in addition to any children collected
            // above. A scalar one can therefore appear twice.
            if (I18nUtil.isPluralizedKey(yamlKeyValue)) {
                keys.add(key);
            }
        }
    }

    /**
     * Creates new i18n record by the given <code>key</code>, or sets the value of an existing one.
     * Key should be without locale part.
     *
     * @param key i18n key without locale part
     * @param text value of the key
     * @return PSI element for new key/value added.
     */
    @Nullable
    public YAMLKeyValue createI18nRecord(String key, final String text) {
        // Uses the same path building as getRecord, with the locale as the first path element.
        String[] keys = key.length() == 0 ? ArrayUtil.EMPTY_STRING_ARRAY : key.split("\\.");
        String[] fullKey = new String[keys.length + 1]; // "locale:key"
        System.arraycopy(keys, 0, fullKey, 1, keys.length);
        fullKey[0] = locale;
        YAMLPsiElement result = YAMLUtil.getRecord(file, fullKey);
        // An existing record keeps its key and only its value text is replaced. Otherwise the
        // missing path is created.
        if (result instanceof YAMLKeyValue) {
            ((YAMLKeyValue)result).setValueText(text);
            return (YAMLKeyValue) result;
        }
        else {
            return YAMLUtil.createI18nRecord(file, fullKey, text);
        }
    }

    /**
     * Checks if element a valid I18n translation element (element in the i18n locale file).
     *
     * @param element element to check.
     * @return <code>true</code> if element is I18n translation element (element in locale file),
     *         <code>false</code> otherwise.
     */
    public static boolean isTranslationElement(@NotNull final PsiElement element) {
        // Runs inside a read action, so it may be called without holding the read lock.
        return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
            public Boolean compute() {
                if (element.isValid() && element instanceof YAMLKeyValue && I18nUtil.isLocaleFile(element.getContainingFile())) {
                    final YAMLKeyValue yamlKeyValue = (YAMLKeyValue) element;
                    // Only leaf keys count: those with no value, a scalar value, or an empty
                    // compound.
                    return yamlKeyValue.getValue() == null ||
                            YAMLUtil.isScalarOrEmptyCompoundValue(yamlKeyValue.getValue());
                }
                return false;

            }
        });
    }
    
}
