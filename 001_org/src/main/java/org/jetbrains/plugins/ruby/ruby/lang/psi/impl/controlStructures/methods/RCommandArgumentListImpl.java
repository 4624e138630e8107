package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The parameters of a method definition written without parentheses: def foo a, b.
 */
public class RCommandArgumentListImpl extends RFunctionArgumentListImpl {
  public RCommandArgumentListImpl(final ASTNode node) {
    super(node);
  }

  /**
   * @param parameters the parameters as texts, or argument infos
   * @return them joined by commas: a, *b, &c
   */
  @NotNull
  public static String getPresentableName(@NotNull final List<?> parameters) {
    final StringBuilder builder = new StringBuilder();
    boolean first = true;
    for (Object parameter : parameters) {
      if (!first) builder.append(", ");
      builder.append(parameter);
      first = false;
    }
    return builder.toString();
  }
}
