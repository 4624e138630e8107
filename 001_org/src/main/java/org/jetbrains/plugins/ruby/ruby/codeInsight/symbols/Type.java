package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;

/**
 * Kind of a symbol of the symbol tree: what a name declares (a class, a method, a field...) or,
 * for the last kinds, how a duck type was seen to be used.
 */
public enum Type {
  FILE,
  CLASS,
  MODULE,
  CONSTANT,
  INSTANCE_METHOD,
  CLASS_METHOD,
  ALIAS,
  FIELD_READER,
  FIELD_WRITER,
  CLASS_FIELD_READER,
  INSTANCE_FIELD,
  CLASS_FIELD,
  GLOBAL_VARIABLE,
  LOCAL_VARIABLE,
  METHOD_PARAMETER,
  CALL_ACCESS,
  FIELD_WRITE_ACCESS,
  CONSTANT_ACCESS;

  @NotNull
  public TypeSet asSet() {
    return new TypeSet(this);
  }

  /**
   * Accepts the symbols of this kind only.
   */
  @NotNull
  public SymbolFilter getFilter() {
    return asSet().getFilter();
  }

  /**
   * @return the kind as people read it, in lower case: class, module, instance method...
   */
  @NotNull
  public String getPresentableName() {
    return name().toLowerCase(java.util.Locale.ENGLISH).replace('_', ' ');
  }
}
