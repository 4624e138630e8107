package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * statement if/unless/while/until condition
 */
public interface RModifierStatement extends RPsiElement {
  /**
   * @return the statement the modifier applies to
   */
  RPsiElement getCommand();

  /**
   * @return the modifier's keyword
   */
  PsiElement getModifierKeyword();
}
