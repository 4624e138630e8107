package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

/**
 * The object a singleton method is defined on, "obj" in "def obj.run".
 */
public interface SingletonMethodAccess extends Access {
  RSingletonMethod getSingletonMethod();
}
