/*
 * Supplies the names shown for translation keys in usage views. A YAML translation element is
 * described here only for the long-name location. A Ruby translation element gets a type, a short
 * name or a full description, depending on the location. Any other element gets null from this
 * provider.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.intellij.usageView.UsageViewShortNameLocation;
import com.intellij.usageView.UsageViewTypeLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

public class I18nElementDescriptionProvider implements ElementDescriptionProvider {
  @Nullable
  public String getElementDescription(@NotNull PsiElement element, @Nullable ElementDescriptionLocation location) {
    // The YAML branch applies only to the long-name location; a YAML element asked for any other
    // location falls through to the Ruby check.
    if (location instanceof UsageViewLongNameLocation && I18nYAMLAdapter.isTranslationElement(element)) {
      return I18nYAMLFindUsagesProvider.getFullDescription(element);
    }

    if (I18nRubyAdapter.isTranslationElement(element)) {
      if (location instanceof UsageViewTypeLocation) {
        return I18nRubyFindUsagesProvider.getElementType(element);
      }
      else if (location instanceof UsageViewShortNameLocation) {
        // The cast relies on the Ruby check above. The short name is this assoc's own key text,
        // not the value of getFullKey.
        return ((RAssoc)element).getKeyText();
      }
      else {
        return I18nRubyFindUsagesProvider.getFullDescription(element);
      }
    }

    return null;
  }
}
