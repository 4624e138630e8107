package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

import org.jetbrains.plugins.ruby.ruby.inspections.RubyScopeInspection;

/**
 * Reports local variables that may be read before they are assigned, parameters shadowing outer variables and
 * redundant block-local variables (see {@link RubyScopesVisitor}).
 */
public class RubyScopesInspection extends RubyScopeInspection {
  public RubyScopesInspection() {
    super("RubyScopesInspection", "inspection.scopes.name", RubyScopesVisitor::new);
  }
}
