/*
 * Resolves a Ruby type from a fully qualified name and, when that gives nothing, retries by
 * looking the name up as a class symbol visible from the given element. getType first runs the
 * parent's FQN-based lookup. Only when that returns the shared REmptyType.INSTANCE and the element
 * is an RPsiElement does it fall back to findTypeInContext.
 */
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyContextOrFQNTypeComputable extends RubyFQNTypeComputable {
  public RubyContextOrFQNTypeComputable(String fqn) {
    super(fqn);
  }

  @Override
  public @NotNull RType getType(@NotNull final Project project, @Nullable final PsiElement aElement) {
    RType type = super.getType(project, aElement);
    // fall back to a lookup in the element's context when the FQN alone gives nothing
    if (type == REmptyType.INSTANCE && aElement instanceof RPsiElement) {
      type = findTypeInContext(aElement, getFqn());
    }
    return type;
  }

  /**
   * Casts aElement to RPsiElement without checking, so direct callers must pass one. The same
   * element serves as both the starting point of the search and the last argument to the lookup,
   * which is limited to class symbols in the mixed-private context.
   */
  public static RType findTypeInContext(final PsiElement aElement, final String fqn) {
    final Symbol symbol = SymbolUtil.findSymbolInContext(
                    (RPsiElement)aElement,
                    fqn,
                    SymbolUtil.getClassTypes(),
                    Context.MIXED_PRIVATE,
                    aElement);
    return RTypeFactory.createTypeBySymbol(symbol, (RPsiElement) aElement);
  }
}
