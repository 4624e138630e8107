package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A type worked out from the called symbol and the call expression (as "the receiver's type")
 * when asked for.
 */
public interface RPsiBasedTypeComputable {
  RType getType(@NotNull Symbol callSymbol, @NotNull RExpression expression);
}
