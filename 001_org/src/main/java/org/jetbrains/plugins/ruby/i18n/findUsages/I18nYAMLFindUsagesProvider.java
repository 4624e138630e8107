/*
 * Tells the find-usages UI which PSI elements count as translation keys in YAML locale files, and
 * how they are typed, named and shown. Every text method branches on
 * I18nYAMLAdapter.isTranslationElement. Translation elements are shown by the full key from
 * YAMLUtil.getFullKey. Other elements fall back to their AST node type and, for named elements,
 * their name.
 */
package org.jetbrains.plugins.ruby.i18n.findUsages;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class I18nYAMLFindUsagesProvider implements FindUsagesProvider {
  public WordsScanner getWordsScanner() {
    return null;
  }

  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    return I18nYAMLAdapter.isTranslationElement(psiElement);
  }

  public String getHelpId(@NotNull PsiElement psiElement) {
    return "reference.dialogs.findUsages.other";
  }

  @NotNull
  public String getType(@NotNull PsiElement element) {
    // The non-translation branch uses the element type's toString, so getType has a value for any
    // element that has a node.
    return I18nYAMLAdapter.isTranslationElement(element)
           ? RBundle.message("rails.i18n.property.key")
           : element.getNode().getElementType().toString();
  }

  @NotNull
  public String getDescriptiveName(@NotNull PsiElement element) {
    // The cast assumes isTranslationElement accepts only YAMLKeyValue elements. An unnamed
    // non-translation element yields an empty string, which keeps the @NotNull contract.
    return I18nYAMLAdapter.isTranslationElement(element)
           ? "'" + YAMLUtil.getFullKey((YAMLKeyValue)element) + "'"
           : (element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : "");
  }

  @NotNull
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    // useFullName is ignored, so the node text is always the full description.
    return getFullDescription(element);
  }

  @NotNull
  public static String getFullDescription(PsiElement element) {
    // A translation key with full key k gives the bundle label followed by 'k'. A named element of
    // type T called foo gives T 'foo', and an unnamed element gives just T.
    return I18nYAMLAdapter.isTranslationElement(element)
           ? RBundle.message("rails.i18n.property.key") + " '" + YAMLUtil.getFullKey((YAMLKeyValue)element) + "'"
           : element.getNode().getElementType().toString() + (element instanceof PsiNamedElement ? " '" + ((PsiNamedElement)element).getName() + "'" : "");
  }
}
