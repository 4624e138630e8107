package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A variable of a scope (a local variable, a parameter or a field) with the places that assign it.
 */
public interface ScopeVariable {
  @NotNull
  String getName();

  @NotNull
  Collection<RPsiElement> getDeclarations();

  /**
   * LOCAL_VARIABLE, METHOD_PARAMETER, INSTANCE_FIELD or CLASS_FIELD.
   */
  Type getType();

  /**
   * The element the variable belongs to.
   */
  RPsiElement getScope();
}
