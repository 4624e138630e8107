/*
 * Gives a base for RubyTypeProvider implementations in which each of the four lookups here returns
 * null: no type for a symbol or an expression, no access for a usage and no block parameter type.
 * A subclass overrides only the lookups it can answer and inherits null for the rest.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A type provider that knows nothing; providers override what they know.
 */
public abstract class AbstractRubyTypeProvider implements RubyTypeProvider {
  /**
   * Both arguments are ignored, so any symbol and context, null included, gives null.
   */
  @Nullable
  public RType createTypeBySymbol(final Symbol symbol, final Context context) {
    return null;
  }

  @Nullable
  public RType createTypeByRExpression(@NotNull final RExpression expression) {
    return null;
  }

  @Nullable
  public Access createUsageAccess(@NotNull final RPsiElement usage) {
    return null;
  }

  @Nullable
  public RType getBlockParameterType(final RPsiElement owner, final RPsiElement element) {
    return null;
  }
}
