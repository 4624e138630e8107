package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * rescue classes => variable then statements
 */
public interface RRescueBlock extends RPsiElement {
  /**
   * @return the variable after "=>" that holds the exception
   */
  @Nullable
  RBlockVariables getBlockVariables();

  /**
   * @return the exception classes rescued
   */
  @Nullable
  RPsiElement getException();

  @Nullable
  RCompoundStatement getBody();
}
