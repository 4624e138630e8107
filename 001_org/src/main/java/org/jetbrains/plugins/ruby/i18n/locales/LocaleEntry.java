/*
 * Abstract locale file behind a common key API, with subclasses for YAML and Ruby files chosen by
 * create. The file path relative to the locale root is kept as the name shown to users.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.usageView.UsageInfo;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.yaml.psi.YAMLFile;

public abstract class LocaleEntry{
    private final String relativePath;

    public LocaleEntry(final PsiFile file,
          final String rootPath) {
        //noinspection ConstantConditions
        this.relativePath = file.getVirtualFile().getPath().substring(rootPath.length() + 1);
    }

    public static LocaleEntry create(final PsiFile file, final String rootPath) {
        if (file instanceof YAMLFile) {
            return new YAMLLocaleEntry(((YAMLFile)file), rootPath);
        }
        if (file instanceof RFile) {
            return new RubyLocaleEntry(((RFile)file), rootPath);
        }
        // Any file that is neither YAML nor Ruby is rejected.
        throw new IllegalArgumentException("Cannot create locale entry for: " + file);
    }

    public String getLocaleEntryPresentableName() {
        return relativePath;
    }

    public abstract String getLocale();
    public abstract List<String> getAllKeys();
    public abstract PsiElement getPsiKey(String key);
    public abstract PsiElement getRecord(String elementName) ;
    public abstract UsageInfo createUsageInfo(PsiElement psiElement) ;
    public abstract void createI18nRecord(String key, String value);

    /**
     * The create-property quick fix uses this to keep an entry selectable when its existing value
     * for the key is empty.
     */
    public abstract boolean isEmptyValue(PsiElement elementToFix);
}
