/*
 * Shows an Objective-C object by the text that a message chain returns when it is evaluated in the
 * debugged process. createIfObject accepts only a valid pointer flagged as an NS object.
 * doComputeValue evaluates description and, if the debugger cannot evaluate it, falls back to the
 * plain readable value of ValueRenderer. evaluateString is shared with subclasses, which pass
 * their own chains.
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
 * Shows an Objective-C object by its description.
 */
public class NSObjectValueRenderer extends ValueRenderer {
  protected NSObjectValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value);
  }

  @Nullable
  public static ValueRenderer createIfObject(@NotNull CidrPhysicalValue value, @NotNull LLValue var) {
    return var.isValidPointer() && value.isNSObject() ? new NSObjectValueRenderer(value) : null;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull EvaluationContext context) throws ExecutionException {
    try {
      return evaluateString(context, "description");
    }
    catch (DBCannotEvaluateException e) {
      CidrDebuggerLog.LOG.debug(e);
      return super.doComputeValue(context);
    }
  }

  /**
   * The UTF-8 text of the string that a chain of messages to the object returns.
   */
  @NotNull
  protected String evaluateString(@NotNull EvaluationContext context, @NotNull String messages) throws ExecutionException, DBCannotEvaluateException {
    // Casting the raw pointer to id lets the expression send messages whatever the object's static
    // type.
    String send = EvaluationContext.cast(myValue.getVar().getPointer(), "id");
    // Each space-separated word wraps the expression in one more send, so "entity name" gives [[X
    // entity] name], with X the cast pointer expression.
    for (String message : messages.split(" ")) {
      send = "[" + send + " " + message + "]";
    }
    // UTF8String turns the resulting string object into a C string, and the char * cast makes the
    // debugger's readable value that text.
    return context.evaluate("(char *)[" + send + " UTF8String]", DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS).getReadableValue();
  }
}
