package org.jetbrains.plugins.ruby.ruby.sdk;

/**
 * Ruby language versions, oldest first; the lexer and parser accept the syntax of the level they are given.
 */
public enum LanguageLevel {
  RUBY18("1.8"),
  RUBY19("1.9"),
  RUBY20("2.0"),
  RUBY21("2.1"),
  RUBY22("2.2");

  public static final LanguageLevel DEFAULT = RUBY22;

  private final String myVersion;

  LanguageLevel(String version) {
    myVersion = version;
  }

  public String getShortName() {
    return myVersion;
  }

  public boolean isLessThan(LanguageLevel other) {
    return compareTo(other) < 0;
  }

  public boolean isGreaterThan(LanguageLevel other) {
    return compareTo(other) > 0;
  }

  @Override
  public String toString() {
    return "Ruby " + myVersion;
  }
}
