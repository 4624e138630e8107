/*
 * Finds usages of a YAML translation key by first running the platform's default usage search and
 * then reporting, as further usages, the record with the same full key in each locale entry of the
 * element's module. The full key is computed once in the constructor. The constructor casts the
 * element to YAMLKeyValue, so any other element type fails there. The locale scan runs inside a
 * read action and stops, returning false, as soon as the processor refuses a usage.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class I18nYAMLFindUsagesHandler extends FindUsagesHandler {
  private final String fullKey;
  private final PsiElement element;

  protected I18nYAMLFindUsagesHandler(PsiElement element) {
    super(element);
    this.element = element;
    fullKey = YAMLUtil.getFullKey((YAMLKeyValue)element);
  }

  public boolean processElementUsages(@NotNull final PsiElement element,
                                      @NotNull final Processor<UsageInfo> processor,
                                      @NotNull FindUsagesOptions options) {

    // If the processor already asked to stop during the default search, the locale scan is skipped
    // and that stop is passed on to the caller.
    if (!super.processElementUsages(element, processor, options)) {
      return false;
    }
    
    final Boolean ok = ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      public Boolean compute() {
        // The module is looked up from the element passed to this method, not from the element
        // given to the constructor.
        for (final LocaleEntry entry : I18nUtil.getAllLocaleEntries(ModuleUtilCore.findModuleForPsiElement(element))) {         
          final PsiElement record = entry.getRecord(fullKey);
          // The searched element's own record is skipped by identity, so it is not reported as a
          // usage of itself.
          if (record != null && record != I18nYAMLFindUsagesHandler.this.element) {
            if (!processor.process(entry.createUsageInfo(record))) {
              return false;
            }
          }
        }
        return true;
      }
    });
    // Unboxing cannot fail, because compute only ever returns true or false.
    return ok;
  }

}
