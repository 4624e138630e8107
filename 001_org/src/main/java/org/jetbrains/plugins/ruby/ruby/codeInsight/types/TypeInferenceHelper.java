package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Entry points of type inference for Ruby expressions.
 */
public class TypeInferenceHelper {
  private TypeInferenceHelper() {
  }

  /**
   * @return the type the expression evaluates to; the empty type when it has none
   */
  @NotNull
  public static RType getExpressionType(@NotNull final RExpression expression) {
    final RType type = expression.getType();
    return type != null ? type : REmptyType.INSTANCE;
  }
}
