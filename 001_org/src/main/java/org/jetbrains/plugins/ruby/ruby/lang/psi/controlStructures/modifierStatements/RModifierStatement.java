package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * statement if/unless/while/until condition
 */
public interface RModifierStatement extends RConditionalStatement {
  /**
   * @return the statement the modifier applies to
   */
  RPsiElement getCommand();

  /**
   * @return the modifier's keyword
   */
  PsiElement getModifierKeyword();
}
