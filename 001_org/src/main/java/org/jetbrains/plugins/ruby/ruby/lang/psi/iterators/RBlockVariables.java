package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import java.util.List;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The |parameters| of a block, or the variables of a for loop
 */
public interface RBlockVariables extends RPsiElement {
  /**
   * @return the variable's position among the variables, from 0, or -1
   */
  int getNumber(RPsiElement variable);

  /**
   * @return what the variables belong to: the for or rescue statement, or the block's owner
   */
  RPsiElement getScope();

  /**
   * @return the variables the block declares, in order
   */
  List<RIdentifier> getVariables();
}
