package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * Find usages of a translation key, in a YAML or a Ruby locale file: its usages, then the same key
 * in the other locale files.
 */
public class I18nFindUsagesHandlerFactory extends FindUsagesHandlerFactory {
  public boolean canFindUsages(@NotNull PsiElement element) {
    return I18nUtil.isTranslationElement(element);
  }

  public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
    return element instanceof YAMLKeyValue ? new I18nYAMLFindUsagesHandler(element) : new I18nRubyFindUsagesHandler(element);
  }
}
