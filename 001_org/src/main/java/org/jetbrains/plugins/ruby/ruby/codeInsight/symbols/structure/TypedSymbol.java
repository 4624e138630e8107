package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * A symbol that knows the type of its value itself (a field with a declared type, a dynamic
 * attribute), rather than having it inferred.
 */
public interface TypedSymbol extends Symbol {
  @NotNull
  RType getType(@NotNull Context context);
}
