package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

/**
 * A usage whose type is given outright (by a framework that knows it) rather than inferred.
 */
public interface ExplicitTypeAccess extends Access {
  RType getType();
}
