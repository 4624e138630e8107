/*
 * Singleton parameter definition that accepts any value: inspection returns an OK result for the
 * context's value element, with no other checks.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;

public class AnyParamDef extends ParamDef {
  private static final AnyParamDef INSTANCE = new AnyParamDef();

  private AnyParamDef() {
  }
  public static AnyParamDef getInstance() {
    return INSTANCE;
  }
  @Override
  @NotNull
  public InspectionResult inspectReference(ParamContext context) {
    return InspectionResult.createOkResult(context.getValueElement());
  }
}
