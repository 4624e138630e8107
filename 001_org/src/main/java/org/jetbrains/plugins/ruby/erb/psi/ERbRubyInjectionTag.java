package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A "<% code %>" or "<%= code %>" tag of an ERb file.
 */
public interface ERbRubyInjectionTag extends PsiElement {
  /**
   * @return the Ruby code between the tag's delimiters, blanks included
   */
  @NotNull
  String getTagText();
}
