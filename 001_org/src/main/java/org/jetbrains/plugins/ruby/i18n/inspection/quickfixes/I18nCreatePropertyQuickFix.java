/*
 * Quick fix that adds a missing I18n translation key to a locale file, starting from the key
 * argument of a translate call. The descriptor form of applyFix reads optional locale, key and
 * value from the file's user data and passes them to the five-argument form. When all three are
 * given, that form writes straight to the first locale entry for the locale. Otherwise it shows a
 * dialog offering only the locale entries that lack a non-empty value for the key. The record is
 * written inside a write action wrapped in an undoable command.
 */
package org.jetbrains.plugins.ruby.i18n.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.i18n.references.I18nResolveResult;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Allows to create new property within locale file directly
 * from the I18n property reference.
 */
public class I18nCreatePropertyQuickFix implements LocalQuickFix {

    private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.rails.i18n.inspection.quickfixes.I18nCreatePropertyQuickFix");

    /**
     * Locale, key and value stored on the containing file; when all three are non-null, the dialog
     * is skipped and these are used instead.
     */
    public static final Key<Trinity<String, String, String>> TEST_VALUES = Key.create("RAILS_I18N_CREATE_PROPERTY_TEST_VALUES");

    private final String name;

    public I18nCreatePropertyQuickFix(String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getFamilyName() {
        return RBundle.message("inspection.group.rails.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor problemDescriptor) {
        final PsiElement element = problemDescriptor.getPsiElement();
        // The user data is checked on the file, not on the element, so one setting covers any
        // element in that file.
        Trinity<String,String,String> values = element.getContainingFile().getUserData(TEST_VALUES);
        if (values != null) {
            applyFix(project, element, values.first, values.second, values.third);
        } else {
            applyFix(project, element, null, null, null);
        }
    }

    /**
     * The element must be an argument of an RCall, and the call's first created reference must be
     * an I18nTranslateReference; the cast depends on this.
     */
    public void applyFix(@NotNull final Project project, @NotNull PsiElement element, String locale, String key, String value) {
        final RCall call = RCallNavigator.getByRArgument(element);
        LOG.assertTrue(call != null, "RCall cannot be null here");
        I18nTranslateReference rr = (I18nTranslateReference)call.getCallType().
                createReferences(call, call.getArguments()).iterator().next();
        I18nDictionary dictionary = rr.getDictionary();
        final String propertyKey;
        final String propertyValue;
        final LocaleEntry entry;
        I18nCreatePropertyDialog dialog = null;
        if (locale != null && key != null && value != null) {
            propertyKey = key;
            propertyValue = value;
            entry = dictionary.getLocaleEntriesByLocale(locale).iterator().next();
        } else {
            final Collection<LocaleEntry> all = dictionary.getAllLocaleEntries();
            // The entries are copied so that removing variants below never changes the
            // dictionary's own collection.
            final Collection<LocaleEntry> variants = new ArrayList<LocaleEntry>(all);
            // An entry that already resolves the key with a non-empty value is dropped; an entry
            // whose value is empty stays, so it can still be filled.
            for (ResolveResult r : rr.multiResolve(false)) {
                I18nResolveResult ir = (I18nResolveResult)r;
                LocaleEntry le = ir.getLocaleEntry();
              if (!le.isEmptyValue(r.getElement()))
                variants.remove(le);
            }

            // Keyed by relative path in iteration order; two entries with the same presentable
            // name would leave only the later one.
            final Map<String, LocaleEntry> localeNames = new LinkedHashMap<String, LocaleEntry>();
            for (LocaleEntry v : variants) {
                localeNames.put(v.getLocaleEntryPresentableName(), v);
            }

            final String fullKey = getFullKey(rr);
            dialog = new I18nCreatePropertyDialog(element.getProject(), fullKey, null, localeNames, dictionary);
            dialog.show();
            propertyKey = dialog.getPropertyKey();
            propertyValue = dialog.getPropertyValue();
            // The entry is looked up by the name the user picked, so it is one of the remaining
            // variants.
            entry = localeNames.get(dialog.getSelectedLocale());
        }

        // A cancelled dialog returns before any write; on the preset-values path the dialog is
        // null, so the write always happens.
        if (dialog != null && !dialog.isOK()) {
            return;
        }

        ApplicationManager.getApplication().runWriteAction(new Runnable() {
            public void run() {
                CommandProcessor.getInstance().executeCommand(project, new Runnable() {
                    public void run() {
                        // Backslashes and double quotes in the value are escaped before it is wrapped in double quotes.
                        entry.createI18nRecord(propertyKey, "\"" + propertyValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                    }
                }, "RailsI18n create property fix", project);
            }
        });
    }

    /**
     * Relative keys gain the view prefix: prefix "users.index" with key ".title" gives
     * "users.index.title". A key without a leading dot, or a null prefix, is returned unchanged.
     */
    private static String getFullKey(I18nTranslateReference rr) {
        String propertyKey = rr.getCanonicalText();
        String prefix = rr.getViewPrefix();
        if (prefix != null && propertyKey.startsWith(".")) {
            propertyKey = prefix + propertyKey;
        }
        return propertyKey;
    }
}
