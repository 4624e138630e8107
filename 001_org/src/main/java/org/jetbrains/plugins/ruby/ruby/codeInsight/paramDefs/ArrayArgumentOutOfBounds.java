/*
 * Parameter definition that flags every reference with a warning, putting the stored array index
 * into the localized out-of-bounds message on the context's value element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;

public class ArrayArgumentOutOfBounds extends ParamDef {
  private final int index;

  public ArrayArgumentOutOfBounds(int index) {
    this.index = index;
  }

  @Override
  @NotNull
  public InspectionResult inspectReference(ParamContext context) {
    return InspectionResult.createWarningResult(context.getValueElement(), RBundle.message("inspection.paramdef.array.arg.out.of.bounds.warning", index));
  }
}
