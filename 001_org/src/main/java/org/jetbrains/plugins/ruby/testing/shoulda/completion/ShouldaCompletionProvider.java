/*
 * Filters Ruby method completion so that only Shoulda-related methods offered on a class receiver
 * produce lookup elements. createLookupItem rejects anything that is not an instance method or
 * alias coming from a class-typed source. It then accepts names starting with "should_", or
 * methods whose parent symbol is named Assertions or Matchers, in both cases only when ShouldaUtil
 * reports Shoulda support for the symbol's module. Accepted symbols are built into items by
 * createLookupItemForMethod, and every rejection returns null.
 */
package org.jetbrains.plugins.ruby.testing.shoulda.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class ShouldaCompletionProvider extends RubyCompletionProvider {
  @Override
  public LookupElement createLookupItem(@NotNull final Symbol symbol, String name,
                                        boolean bold, @Nullable Symbol typeSourceSymbol,
                                        @Nullable RType type,
                                        boolean overloadWithParens,
                                        MethodInsertHandlerCreator creator,
                                        String tailText) {
    // A null typeSourceSymbol, or one that is not a class, ends the check at once, before the
    // module is even looked up.
    if (typeSourceSymbol == null || typeSourceSymbol.getType() != Type.CLASS) {
      return null;
    }
    final Type symbolType = symbol.getType();

    final Module module = symbol.getModule();
    // Without a module there is nothing to ask ShouldaUtil about, so no item is made.
    if (module == null) {
      return null;
    }

    if (symbolType != Type.INSTANCE_METHOD && symbolType != Type.ALIAS) {
      return null;
    }

    // The "should_" prefix alone decides the case: such a name gets an item only if support is
    // loaded, and it never reaches the parent-module check below.
    if (name.startsWith("should_")) {
      if (ShouldaUtil.isShouldaSupportLoaded(module)) {
        return createLookupItemForMethod(symbol, name, bold, typeSourceSymbol, overloadWithParens, creator);
      }
      return null;
    }
    if (isDeclaredInShouldaModule(symbol, module)) {
      return createLookupItemForMethod(symbol, name, bold, typeSourceSymbol, overloadWithParens, creator);
    }
    return null;
  }

  // True if the symbol's parent is Shoulda's Assertions or Matchers module and Shoulda support is loaded
  private static boolean isDeclaredInShouldaModule(Symbol symbol, Module module) {
    final Symbol parent = symbol.getParentSymbol();
    if (parent != null) {
      final String parentName = parent.getName();
      // A parent without a name is treated as not being a Shoulda module.
      if (parentName == null) return false;
      if (parentName.equals("Assertions") ||
          parentName.equals("Matchers")) {
        return ShouldaUtil.isShouldaSupportLoaded(module);
      }
    }
    return false;
  }

  @Nullable
  private static LookupElement createLookupItemForMethod(@NotNull Symbol symbol, String s,
                                                         boolean b, @NotNull Symbol typeSourceSymbol,
                                                         boolean overloadWithParens,
                                                         MethodInsertHandlerCreator creator) {
    final PsiElement element = symbol.getPsiElement();
    // Without a PSI element there is nothing to navigate to or take an icon from, so no item is
    // made.
    if (element == null) return null;
    final Symbol parentSymbol = symbol.getParentSymbol();
    // The qualified name shown with the item comes from the method's own parent, falling back to
    // the class that supplied the type when the symbol has no parent.
    final String parentNameIfExists = SymbolUtil.getSymbolFullQualifiedName(parentSymbol != null ? parentSymbol : typeSourceSymbol);
    // Bold items go into the BOLDED group and all others into USEFUL_METHODS.
    final RubyCompletionGrouping grouping = b ? RubyCompletionGrouping.BOLDED : RubyCompletionGrouping.USEFUL_METHODS;
    return SymbolLookupUtil.createLookupItemForMethod(s, element, b, parentNameIfExists, grouping,
                                                      element.getIcon(1), symbol, overloadWithParens, creator);
  }
}
