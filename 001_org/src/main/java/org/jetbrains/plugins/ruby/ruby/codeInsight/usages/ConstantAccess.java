package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The receiver of a constant lookup, "Mod" in "Mod::NAME".
 */
public interface ConstantAccess extends Access {
  RConstant getConstant();

  RReference getFullReference();
}
