package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

import com.intellij.lang.Language;

import org.intellij.lang.regexp.RegExpLanguage;

/**
 * The regular expressions of Ruby 1.9 and later (Onigmo), a dialect of the regexp language: the
 * language of regexp literals injected into Ruby code.
 */
public class Ruby19RegexpLanguage extends Language {
  public static final Ruby19RegexpLanguage INSTANCE = new Ruby19RegexpLanguage();

  private Ruby19RegexpLanguage() {
    super(RegExpLanguage.INSTANCE, "Ruby19RegExp");
  }
}
