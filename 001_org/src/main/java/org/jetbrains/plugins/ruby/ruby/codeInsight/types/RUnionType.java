package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;

/**
 * A value that has one of two types: it has the members of either type.
 */
public interface RUnionType extends RType {
  @NotNull
  RType getType1();

  @NotNull
  RType getType2();
}
