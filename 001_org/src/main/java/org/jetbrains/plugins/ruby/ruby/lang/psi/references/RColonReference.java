package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

import java.util.List;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * Scope::Name
 */
public interface RColonReference extends RReference {
  /**
   * @return whether the reference starts from the top level: ::Name
   */
  boolean isColon3Reference();

  /**
   * @return the constants of the reference, in order: A, B and C for A::B::C
   */
  List<RConstant> getConstantList();
}
