package org.jetbrains.plugins.ruby.ruby.lang.psi.assoc;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * key => value, or key: value
 */
public interface RAssoc extends RPsiElement, PsiNamedElement {
  /**
   * @return the key, before "=>" or ":"
   */
  @Nullable
  RPsiElement getKey();

  @Nullable
  RPsiElement getValue();

  String getKeyText();

  /**
   * @return whether the pair is written key: value (Ruby 1.9) rather than key => value
   */
  boolean isRuby19Assoc();
}
