package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * name: default, a keyword argument
 */
public interface RNamedArgument extends RArgument {
  /**
   * @return the name before the colon
   */
  RPsiElement getNameIdentifier();
}
