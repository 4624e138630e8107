package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;

/**
 * alias new old
 */
public interface RAliasStatement extends RPsiStructureElement {
  /**
   * @return the name the alias introduces, without a symbol's colon
   */
  String getNewName();

  /**
   * @return the name the alias points to, without a symbol's colon
   */
  String getOldName();

  /**
   * @return the element written as the new name (the first operand), or null
   */
  RPsiElement getPsiNewName();
}
