/*
 * Resolves a qualified reference whose receiver has a symbol type, falling back to the receiver's
 * initialize method when ordinary lookup does not yield a direct child of the receiver. The
 * receiver type comes from the expression's getType. A receiver that is not an expression gets
 * REmptyType and goes straight to the superclass resolution. Renaming through this reference
 * returns null and touches nothing.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public class NewQualifiedReference extends RQualifiedReference {

  public NewQualifiedReference(@NotNull RPsiElement whole, @Nullable RPsiElement selector, @NotNull PsiElement start) {
    super(whole, selector, start);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();

    // A receiver that is not an RExpression gets the empty type, which skips the symbol branch
    // below.
    final RType type = myRefObject instanceof RExpression ? ((RExpression) myRefObject).getType() : REmptyType.INSTANCE;
    if (type instanceof RSymbolTypeImpl) {
      Symbol holder = ((RSymbolTypeImpl) type).getSymbol();
      final SymbolResolveResult result = super.resolveToSymbol();
      final Symbol element = result.getSymbol();
      // Example: with receiver symbol Foo, a result defined directly in Foo is kept. If nothing
      // was found, or the found symbol's parent is a different symbol, initialize is searched
      // across Foo's hierarchy instead, and the original result is returned only when no
      // initialize exists.
      if (element == null || !holder.equals(element.getParentSymbol())) {
        Symbol symbol = SymbolUtil.findSymbolInHierarchy(holder, "initialize", Type.INSTANCE_METHOD.asSet(), Context.INSTANCE_PRIVATE, null);
        return symbol != null ? SymbolResolveResult.create(symbol) : result;
      }
      return result;
    }
    // Receivers without a symbol type use the ordinary qualified resolution unchanged.
    return super.resolveToSymbol();
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    return null;
  }

}
