/*
 * Backs the IDE's go-to-type-declaration action for Ruby. For an expression whose inferred type is
 * a symbol type, it returns the declarations of that symbol as seen from the expression. Any other
 * element or type yields null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import java.util.Collection;

import com.intellij.codeInsight.navigation.actions.TypeDeclarationProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public class RubyTypeDeclarationProvider implements TypeDeclarationProvider {

    @Override
    public PsiElement[] getSymbolTypeDeclarations(@NotNull PsiElement symbol) {
        PsiElement[] result = null;

        if (symbol instanceof RExpression) {
            RType type = ((RExpression) symbol).getType();
            if (type instanceof RSymbolType) {
                Symbol internalSymbol = ((RSymbolType) type).getSymbol();
                // Declarations are gathered relative to the queried element. When assertions are
                // enabled, the loop below checks that none of them is null and reports the queried
                // element if one is.
                Collection<PsiElement> declarations = internalSymbol.getAllDeclarations(symbol);
                result = PsiUtilCore.toPsiElementArray(declarations);
                for (PsiElement element : result) {
                    assert element != null : symbol;
                }
            }
        }

        return result;
    }
}
