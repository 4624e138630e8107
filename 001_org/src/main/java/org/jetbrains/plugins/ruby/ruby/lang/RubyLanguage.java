package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Language;

/**
 * The Ruby language; element types and files of Ruby code belong to it.
 */
public class RubyLanguage extends Language {
  public static final RubyLanguage INSTANCE = new RubyLanguage();

  private RubyLanguage() {
    super("ruby");
  }

  @Override
  public String getDisplayName() {
    return "Ruby";
  }
}
