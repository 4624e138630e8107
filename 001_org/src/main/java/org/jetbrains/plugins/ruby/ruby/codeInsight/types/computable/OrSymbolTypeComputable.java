package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;

/**
 * A type that is either of two (a method that returns one class or another): their union; one
 * alone when the other gives none.
 */
public class OrSymbolTypeComputable implements RSymbolBasedTypeComputable {
  private final RSymbolBasedTypeComputable myFirst;
  private final RSymbolBasedTypeComputable mySecond;

  public OrSymbolTypeComputable(@NotNull final RSymbolBasedTypeComputable first, @NotNull final RSymbolBasedTypeComputable second) {
    myFirst = first;
    mySecond = second;
  }

  public RType getType(@NotNull final Symbol symbol, @Nullable final Context context) {
    final RType first = myFirst.getType(symbol, context);
    final RType second = mySecond.getType(symbol, context);
    if (first == null) return second;
    if (second == null) return first;
    return RTypeUtil.union(first, second);
  }
}
