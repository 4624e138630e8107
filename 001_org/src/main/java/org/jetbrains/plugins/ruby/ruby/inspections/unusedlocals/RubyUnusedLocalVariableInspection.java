package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import org.jetbrains.plugins.ruby.ruby.inspections.RubyScopeInspection;

/**
 * Reports local variables and parameters whose values are never read, with fixes to drop or rename them
 * (see {@link RubyUnusedLocalVariableVisitor}).
 */
public class RubyUnusedLocalVariableInspection extends RubyScopeInspection {
  public RubyUnusedLocalVariableInspection() {
    super("RubyUnusedLocalVariableInspection", "inspection.unused.locals.name", RubyUnusedLocalVariableVisitor::new);
  }
}
