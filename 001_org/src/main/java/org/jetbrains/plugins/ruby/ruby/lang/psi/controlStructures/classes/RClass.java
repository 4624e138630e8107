package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * class Name < SuperClass ... end
 */
public interface RClass extends RContainer {
  /**
   * @param context where the superclass name is resolved from
   * @return the symbol of the superclass written after "<", or null when none is written or it
   * does not resolve
   */
  @Nullable
  Symbol resolveSuperClassSymbol(PsiElement context);
}
