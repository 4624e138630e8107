package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;

/**
 * Anything a method signature can be written with: a single parameter definition or a combination
 * of them; it turns into the matcher expression that checks the call's arguments.
 */
public interface ParamDefExpressionConvertable {
  @NotNull
  ParamDefExpression toExpr();
}
