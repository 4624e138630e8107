package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Lets a framework shape the symbol tree: the scope a place is looked up in, the access a place
 * has, symbols of its own for classes and modules, and members it declares at run time.
 */
public interface RubySymbolProvider {
  ExtensionPointName<RubySymbolProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rubySymbolProvider");

  /**
   * The symbol names at the element are looked up in, null to leave it to the others.
   */
  @Nullable
  Symbol getSymbolScope(@NotNull PsiElement element);

  /**
   * The access of lookups at the element, null to leave it to the others.
   */
  @Nullable
  Context getAccessContext(@NotNull PsiElement element);

  /**
   * Whether the symbol is to be found in the context even though the context's own rules say no.
   */
  boolean acceptsSymbol(@NotNull Symbol symbol, @NotNull Context context);

  /**
   * A symbol of the provider's own for the class or module, null for the plain one.
   */
  @Nullable
  Symbol createSymbolByContainer(@NotNull RContainer container, @NotNull List<String> fqnPath, @Nullable Symbol superclass);

  /**
   * Hands the members the framework declares in the named class or module to the processor; false
   * when the processor stopped.
   */
  boolean processDynamicSymbols(Symbol scope, RPsiElement container, String name, Processor<Symbol> processor);

  /**
   * The result a super call resolves to when the super method found is the framework's own (e.g.
   * a method it declares at run time), null to leave it to the others.
   */
  @Nullable
  SymbolResolveResult processSuperMethod(@NotNull PsiElement superMethod);
}
