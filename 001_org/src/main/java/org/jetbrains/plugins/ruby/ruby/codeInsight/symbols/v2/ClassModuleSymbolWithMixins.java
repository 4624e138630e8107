/*
 * Extends the class or module symbol with three fixed lists of implicit superclasses, includes and
 * extends supplied at construction, and exposes them through the SymbolWithImplicitMixins getters.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolWithImplicitMixins;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class ClassModuleSymbolWithMixins extends ClassModuleSymbol implements SymbolWithImplicitMixins {

  private final List<Symbol> implicitIncludes;
  private final List<Symbol> implicitExtends;
  private final List<Symbol> implicitSuperClasses;

  public ClassModuleSymbolWithMixins(@NotNull RContainer psiElement,
                                     @Nullable Symbol parent) {
    // The two-argument form passes nulls, giving a symbol with no implicit mixins.
    this(psiElement, parent, null, null, null);
  }

  public ClassModuleSymbolWithMixins(@NotNull RContainer psiElement,
                                     @Nullable Symbol parent,
                                     @Nullable List<Symbol> implicitIncludes,
                                     @Nullable List<Symbol> implicitExtends,
                                     @Nullable List<Symbol> implicitSuperClasses) {
    super(psiElement, parent);
    // Null lists become immutable empty lists, so the getters never return null. Non-null lists
    // are kept by reference, so later changes made through the caller's list show through these
    // getters.
    this.implicitIncludes = implicitIncludes != null ? implicitIncludes : Collections.<Symbol>emptyList();
    this.implicitExtends = implicitExtends != null ? implicitExtends : Collections.<Symbol>emptyList();
    this.implicitSuperClasses = implicitSuperClasses != null ? implicitSuperClasses : Collections.<Symbol>emptyList();
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitSuperClasses() {
    // Returned as stored, without copying, so callers see the same list passed to the constructor.
    return implicitSuperClasses;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitExtends() {
    return implicitExtends;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    return implicitIncludes;
  }
}
