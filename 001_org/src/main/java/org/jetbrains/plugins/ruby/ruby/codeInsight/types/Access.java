package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

/**
 * What a lookup reaches through a receiver: the members of its instances, of the class or module
 * itself, or both.
 */
public enum Access {
  INSTANCE,
  CLASS,
  MIXED;

  public boolean acceptInstance() {
    return this != CLASS;
  }

  public boolean acceptClass() {
    return this != INSTANCE;
  }

  /**
   * The access that reaches what either of the two reaches.
   */
  public Access or(final Access other) {
    return this == other ? this : MIXED;
  }
}
