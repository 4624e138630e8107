package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * A type worked out from a symbol (a method's return type, a block variable's type) when asked for.
 */
public interface RSymbolBasedTypeComputable {
  RType getType(@NotNull Symbol symbol, @Nullable Context context);
}
