package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * The declaration of a method parameter.
 */
public interface MethodParameterAccess extends ParameterAccess {
  /**
   * The type the parameter is known to have (given by a framework), null when nothing is known.
   */
  RType getType();
}
