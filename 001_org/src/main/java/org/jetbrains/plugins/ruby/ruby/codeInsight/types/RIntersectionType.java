package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;

/**
 * A value that has two types at once: it has only the members both types have.
 */
public interface RIntersectionType extends RType {
  @NotNull
  RType getType1();

  @NotNull
  RType getType2();
}
