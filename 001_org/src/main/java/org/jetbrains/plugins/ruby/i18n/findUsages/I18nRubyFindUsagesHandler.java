/*
 * Find-usages handler for a Ruby translation key. After the standard usage search it also reports
 * records with the same full key from every locale entry of the element's module. The full key is
 * computed once in the constructor by casting the element to RAssoc, so the handler must only be
 * created for such elements.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class I18nRubyFindUsagesHandler extends FindUsagesHandler {

  private final String fullKey;
  private final PsiElement element;

  protected I18nRubyFindUsagesHandler(PsiElement element) {
    super(element);

    this.element = element;
    this.fullKey = I18nRubyAdapter.getFullKey((RAssoc)element);
  }

  @Override
  public boolean processElementUsages(@NotNull final PsiElement element,
                                      @NotNull final Processor<UsageInfo> processor,
                                      @NotNull final FindUsagesOptions options) {
    // The locale lookup runs only when the base search finished without being stopped; a false
    // from it is returned unchanged.
    if (super.processElementUsages(element, processor, options)) {
      return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
        public Boolean compute() {
          // This uses the element passed to the method, which shadows the field set in the
          // constructor.
          Module module = ModuleUtilCore.findModuleForPsiElement(element);

          for (LocaleEntry localeEntry : I18nUtil.getAllLocaleEntries(module)) {
            PsiElement recordWithKey = localeEntry.getRecord(fullKey);
            // Skips locale entries without the key, and skips the record that is the handler's own
            // element, so the starting key is not listed among the extra usages.
            if (recordWithKey != null && recordWithKey != I18nRubyFindUsagesHandler.this.element) {
              // Stops as soon as the processor refuses more results, reporting false just as the
              // base search does.
              if (!processor.process(localeEntry.createUsageInfo(recordWithKey))) return false;
            }
          }
          return true;
        }
      });

    }
    else {
      return false;
    }
  }
}
