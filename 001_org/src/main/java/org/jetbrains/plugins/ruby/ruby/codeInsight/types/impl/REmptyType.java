package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The type of an expression nothing is known of.
 */
public final class REmptyType implements RType {
  public static final REmptyType INSTANCE = new REmptyType();

  private REmptyType() {
  }

  @Override
  public String toString() {
    return "<empty type>";
  }
}
