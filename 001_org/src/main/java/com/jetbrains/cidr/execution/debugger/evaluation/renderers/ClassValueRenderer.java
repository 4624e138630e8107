/*
 * Renders Objective-C Class pointers by the class name the evaluation context reports. If that
 * name can't be evaluated, the base rendering is used instead.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassValueRenderer extends ValueRenderer {

  @Nullable
  public static ValueRenderer createIfClass(final CidrPhysicalValue value, final LLValue var) {
    if (!var.isValidPointer()) return null;

    // This is an exact string match, so only a best type of exactly "Class" qualifies and any
    // other spelling gets null.
    if (!var.getBestType().equals("Class")) return null;

    return new ClassValueRenderer(value);
  }

  private ClassValueRenderer(final CidrPhysicalValue value) {
    super(value);
  }

  @Override
  protected boolean shouldPrintChildrenConsoleDescription() {
    return false;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull final EvaluationContext context) throws ExecutionException {
    try {
      return context.getOCClassName(myValue.getVar());
    }
    catch (DBCannotEvaluateException e) {
      // The failure is logged at debug level only, and the base value text is shown instead.
      CidrDebuggerLog.LOG.debug(e);
      return super.doComputeValue(context);
    }
  }
}
