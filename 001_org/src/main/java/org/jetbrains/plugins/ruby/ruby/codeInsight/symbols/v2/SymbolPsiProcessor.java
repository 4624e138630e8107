package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.util.Processor;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Takes the children of a symbol as they are found in its declarations; returning false stops the
 * walk. The include/extend calls, superclasses and "class << self" bodies met on the way go to their
 * own callbacks, which by default pass them by and go on.
 */
public interface SymbolPsiProcessor extends Processor<Symbol> {
  /**
   * The only name the walk is after, null for every name.
   */
  @Nullable
  String getName();

  /**
   * An include or extend call found in the declarations of symbol.
   */
  default boolean processIncludeOrExtend(Symbol symbol, RCall call) {
    return true;
  }

  /**
   * The superclass named by rClass, a declaration of symbol.
   */
  default boolean processSuperClass(Symbol symbol, RClass rClass, Object superClassFqn) {
    return true;
  }

  /**
   * A "class << self" (or "class << Name") body among the declarations of symbol.
   */
  default boolean processSelfObjectClass(Symbol symbol, RObjectClass objectClass) {
    return true;
  }
}
