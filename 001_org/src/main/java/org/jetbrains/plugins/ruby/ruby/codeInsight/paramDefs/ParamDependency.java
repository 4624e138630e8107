package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.Nullable;

/**
 * A value a parameter definition depends on, found from the call the parameter is in (another
 * argument, a class, ...).
 */
public interface ParamDependency<T> {
  @Nullable
  T getValue(ParamContext context);
}
