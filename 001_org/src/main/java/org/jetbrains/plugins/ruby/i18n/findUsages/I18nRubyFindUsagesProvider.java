/*
 * Find-usages provider for Ruby translation keys. canFindUsagesFor accepts only elements that
 * I18nRubyAdapter treats as translation elements. For those, the type, descriptive name and node
 * text are built from I18nRubyAdapter.getFullKey. The static helpers getElementType and
 * getFullDescription are also called from I18nElementDescriptionProvider, so they handle
 * non-translation elements as well.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class I18nRubyFindUsagesProvider implements FindUsagesProvider {
  @Override
  public WordsScanner getWordsScanner() {
    return null;
  }

  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    return I18nRubyAdapter.isTranslationElement(psiElement);
  }

  @Override
  public String getHelpId(@NotNull PsiElement psiElement) {
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    return getElementType(element);
  }

  public static String getElementType(PsiElement psiElement) {
    if (I18nRubyAdapter.isTranslationElement(psiElement)) {
      return RBundle.message("rails.i18n.property.key");
    }

    // For any other element the label is the node's element type name.
    return psiElement.getNode().getElementType().toString();
  }

  @NotNull
  public String getDescriptiveName(@NotNull PsiElement element) {
    // The full key is wrapped in single quotes: if getFullKey returns en.hello, the name is
    // 'en.hello'.
    if (I18nRubyAdapter.isTranslationElement(element)) return "'" + I18nRubyAdapter.getFullKey((RAssoc)element) + "'";
    // An element without a name yields an empty string, which keeps the @NotNull contract.
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : "";
  }

  @NotNull
  @Override
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return getFullDescription(element);
  }

  @NotNull
  public static String getFullDescription(PsiElement element) {
    if (I18nRubyAdapter.isTranslationElement(element)) {
      // The localized property-key label is followed by the quoted full key, giving for example
      // the label then 'en.hello'.
      return RBundle.message("rails.i18n.property.key") + " '" + I18nRubyAdapter.getFullKey((RAssoc)element) + "'";
    }
    // For other elements the result is the element type name, followed by the quoted name when the
    // element is named.
    return element.getNode().getElementType().toString() + (element instanceof PsiNamedElement ? " '" + ((PsiNamedElement)element).getName() + "'" : "");
  }
}
