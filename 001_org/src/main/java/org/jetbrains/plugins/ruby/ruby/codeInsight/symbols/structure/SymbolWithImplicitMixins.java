package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import java.util.Collection;

/**
 * A symbol that has superclasses and mixed-in modules its source does not name (a Rails view, a
 * Mongoid document); lookups search them as they search the declared ones.
 */
public interface SymbolWithImplicitMixins extends Symbol {
  Collection<Symbol> getImplicitSuperClasses();

  Collection<Symbol> getImplicitIncludes();

  Collection<Symbol> getImplicitExtends();
}
