package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.lang.Language;

/**
 * The RDoc markup language of Ruby documentation comments and .rdoc files.
 */
public class RDocLanguage extends Language {
  public static final RDocLanguage INSTANCE = new RDocLanguage();

  private RDocLanguage() {
    super("RDOC");
  }

  @Override
  public String getDisplayName() {
    return "RDoc";
  }
}
