package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.Language;

/**
 * The ERb template language (.erb and .rhtml files): template text with Ruby code in <% %> tags.
 */
public class ERbLanguage extends Language {
  public static final ERbLanguage RHTML = new ERbLanguage();

  private ERbLanguage() {
    super("RHTML");
  }

  @Override
  public String getDisplayName() {
    return "ERb";
  }
}
