package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NonNls;

/**
 * Names of Ruby's core classes, by the kind of value they hold.
 */
public class CoreTypes {
  private CoreTypes() {
  }

  @NonNls
  public static final String[] Numbers = {"Fixnum", "Bignum", "Integer", "Float", "Numeric", "Rational", "Complex", "BigDecimal"};

  @NonNls
  public static final String[] Strings = {"String"};
}
