package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The type of a collection (array, set, range, ...) that knows the type of its items.
 */
public interface RCollectionType extends RType {
  @NotNull
  RType getItemType();
}
