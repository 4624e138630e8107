/*
 * Picks a renderer for Objective-C objects that are NSManagedObject instances and shows each by
 * the name of its entity. The factory first requires a valid pointer flagged as an NS object, then
 * asks the debugged process to run isKindOfClass: on it; a failed evaluation means this factory
 * gives no renderer. The text comes from the inherited evaluateString with the message chain
 * "entity name", and falls back to the parent's description text when that chain cannot be
 * evaluated.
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
 * Shows a Core Data object by the name of its entity.
 */
public class NSManagedObjectValueRenderer extends NSObjectValueRenderer {
  private NSManagedObjectValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value);
  }

  @Nullable
  public static ValueRenderer create(@NotNull CidrPhysicalValue value, @NotNull EvaluationContext context) throws ExecutionException {
    LLValue var = value.getVar();
    if (!var.isValidPointer() || !value.isNSObject()) return null;
    try {
      // The pointer is cast to id so the class test can be sent without knowing the object's
      // static type.
      String send = "[" + EvaluationContext.cast(var.getPointer(), "id") + " isKindOfClass:[NSManagedObject class]]";
      // The BOOL answer is read back through castIDToNumber as an unsigned char, which isTrue then
      // tests.
      if (!context.evaluate(context.castIDToNumber(send, "unsigned char"), DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS).isTrue()) {
        return null;
      }
    }
    catch (DBCannotEvaluateException e) {
      // A failed evaluation is only logged at debug level, and the caller gets null rather than an
      // exception.
      CidrDebuggerLog.LOG.debug(e);
      return null;
    }
    return new NSManagedObjectValueRenderer(value);
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull EvaluationContext context) throws ExecutionException {
    try {
      // Sends entity and then name, and shows the UTF-8 text of the resulting string.
      return evaluateString(context, "entity name");
    }
    catch (DBCannotEvaluateException e) {
      CidrDebuggerLog.LOG.debug(e);
      // Falls back to NSObjectValueRenderer's text, the object's description, which in turn falls
      // back to the debugger's readable value.
      return super.doComputeValue(context);
    }
  }
}
