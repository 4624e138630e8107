/*
 * Shows an Objective-C SEL by its name, read in the debugged process with sel_getName. The factory
 * accepts only a valid pointer whose best type is exactly SEL, and the text falls back to the
 * debugger's own readable value when the call cannot be evaluated.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows an Objective-C selector by its name.
 */
public class SelectorValueRenderer extends ValueRenderer {
  private SelectorValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value);
  }

  @Nullable
  public static ValueRenderer createIfSelector(@NotNull CidrPhysicalValue value, @NotNull LLValue var) {
    // The type comparison is exact, so a type written in any other spelling is not matched.
    return var.isValidPointer() && var.getBestType().equals("SEL") ? new SelectorValueRenderer(value) : null;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull EvaluationContext context) throws ExecutionException {
    try {
      // The const char * cast makes the debugger show the returned C string as text rather than as
      // an address.
      return context.evaluate("(const char *)sel_getName(" + EvaluationContext.cast(myValue.getVar().getPointer(), "SEL") + ")",
                              DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS).getReadableValue();
    }
    catch (DBCannotEvaluateException e) {
      CidrDebuggerLog.LOG.debug(e);
      return super.doComputeValue(context);
    }
  }
}
