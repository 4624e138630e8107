/*
 * Holds the usage naming the object a singleton method is defined on, keeping that method
 * definition next to the usage element from AccessImpl. The definition is set once in the
 * constructor.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SingletonMethodAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

/**
 * The object a singleton method is defined on, "obj" in "def obj.run".
 */
public class SingletonMethodAccessImpl extends AccessImpl implements SingletonMethodAccess {
  /**
   * Lets a reader go from the object's name to the whole definition, whose body and name the usage
   * element alone does not carry.
   */
  private final RSingletonMethod mySingletonMethod;

  public SingletonMethodAccessImpl(@NotNull final RPsiElement usage, @NotNull final RSingletonMethod singletonMethod) {
    super(usage);
    mySingletonMethod = singletonMethod;
  }

  public RSingletonMethod getSingletonMethod() {
    return mySingletonMethod;
  }
}
