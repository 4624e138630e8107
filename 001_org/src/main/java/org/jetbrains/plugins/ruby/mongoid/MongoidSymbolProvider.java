/*
 * Supplies a MongoDocumentSymbol for Ruby classes that include Mongoid and leaves all other
 * containers to the base provider. getSymbolScope resolves an element's context container and
 * returns the cached specific symbol for it, which comes from getSpecificSymbol.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class MongoidSymbolProvider extends RubySymbolProviderBase {

    @Override
    protected Symbol getSpecificSymbol(final PsiElement originalElement, final RContainer container) {
        if (container instanceof RClass && MongoidUtil.isMongoidIncluded((RClass) container)) {
            return new MongoDocumentSymbol(container);
        }

        return super.getSpecificSymbol(originalElement, container);
    }

    @Override
    public Symbol getSymbolScope(@NotNull final PsiElement element) {
        final RContainer container = SymbolUtil.getContextContainer(element);
        // When the cached lookup gives null, null is returned as the scope.
        final Symbol specific = getCachedSpecificSymbol(element, container);

        return specific != null ? specific : null;
    }
}
