/*
 * Reports translation keys in YAML locale files as declaration targets. When the element under the
 * caret is in YAML, its nearest enclosing key/value pair is passed to the consumer, but only if
 * I18nYAMLAdapter recognises it as a translation entry. Elements in any other language produce
 * nothing.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.pom.PomDeclarationSearcher;
import com.intellij.pom.PomTarget;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class I18nDeclarationSearcher extends PomDeclarationSearcher {
  public void findDeclarationsAt(@NotNull final PsiElement element,
                                 final int offset,
                                 final Consumer<PomTarget> consumer) {
    if (element.getLanguage() == YAMLLanguage.INSTANCE) {
      final YAMLKeyValue key = PsiTreeUtil.getParentOfType(element, YAMLKeyValue.class);
      if (key == null || !I18nYAMLAdapter.isTranslationElement(key)) {
        // A YAML element outside a translation key has no declaration here.
        return;
      }

      consumer.consume(key);
    }
  }
}
