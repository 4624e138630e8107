package org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

/**
 * The type of the instances of the class named by its fully qualified name ("A::B"), found when
 * asked for; the empty type when no such class is found. Its text is the name.
 */
public class RubyFQNTypeComputable implements RTypeComputable {
  private final String myFqn;

  public RubyFQNTypeComputable(@NotNull final String fqn) {
    myFqn = fqn;
  }

  @NotNull
  public String getFqn() {
    return myFqn;
  }

  @Override
  @NotNull
  public RType getType(@NotNull final Project project, @Nullable final PsiElement element) {
    final Symbol symbol = SymbolUtil.findSymbol(project, SymbolUtil.getClassTypes(), myFqn, element);
    return symbol != null ? RTypeFactory.createTypeBySymbol(symbol, Context.INSTANCE) : REmptyType.INSTANCE;
  }

  @Override
  public String toString() {
    return myFqn;
  }
}
