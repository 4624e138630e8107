package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Lets a framework give types the language alone cannot infer. Each method answers null to leave
 * the question to the next provider and then to the language.
 */
public interface RubyTypeProvider {
  ExtensionPointName<RubyTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyTypeProvider");

  /**
   * The type of the class or module symbol seen in the context.
   */
  @Nullable
  RType createTypeBySymbol(Symbol symbol, Context context);

  /**
   * The type of the expression.
   */
  @Nullable
  RType createTypeByRExpression(@NotNull RExpression expression);

  /**
   * How the usage touches what it names.
   */
  @Nullable
  Access createUsageAccess(@NotNull RPsiElement usage);

  /**
   * The type of the block variables of a call with a block (owner: where the block is, element:
   * the block call); null to leave it to the others.
   */
  @Nullable
  RType getBlockParameterType(RPsiElement owner, RPsiElement element);
}
