/*
 * Evaluates expressions and fetches children through the driver in the thread and frame of one
 * stack frame. Every driver call first passes checkExpiration, so no request goes out for a frame
 * that is no longer current. The static and instance helpers build Objective-C expression text for
 * callers to evaluate.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Expirable;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates expressions in a stack frame through the debugger driver, while the frame is still current.
 */
public class EvaluationContext {
  /**
   * Greedy, so the match runs from the first quote to the last quote in the text.
   */
  private static final Pattern QUOTED = Pattern.compile("\"(.*)\"");
  @NotNull protected final DebuggerDriver myDriver;
  @Nullable protected final Expirable myExpirable;
  @NotNull protected final CidrStackFrame myFrame;

  public EvaluationContext(@NotNull DebuggerDriver driver, @Nullable Expirable expirable, @NotNull CidrStackFrame frame) {
    myDriver = driver;
    myExpirable = expirable;
    myFrame = frame;
  }

  /**
   * "(type)expr" applied to the whole expression: "((id)0x10)".
   */
  @NotNull
  public static String cast(@NotNull String expression, @NotNull String type) {
    return "((" + type + ")" + expression + ")";
  }

  /**
   * Casts the result of a message send, whose type the debugger does not know, to a number type.
   */
  @NotNull
  public String castIDToNumber(@NotNull String expression, @NotNull String type) {
    // Unlike cast, there are no outer parentheses: "[x count]" with "int" gives "(int)[x count]".
    return "(" + type + ")" + expression;
  }

  @NotNull
  public LLValue evaluate(@NotNull String expression, @NotNull DebuggerDriver.StandardDebuggerLanguage language)
    throws ExecutionException, DBCannotEvaluateException {
    checkExpiration();
    // The thread id and frame index come from the bound frame, never from the caller.
    return myDriver.evaluate(myFrame.getThreadId(), myFrame.getFrameIndex(), expression, language);
  }

  @NotNull
  public LLValue messageSend(@NotNull LLValue receiver, @NotNull String message) throws ExecutionException, DBCannotEvaluateException {
    // For a receiver at 0x10 and the message "count" this evaluates "[((id)0x10) count]" as
    // Objective-C++.
    return evaluate("[" + cast(receiver.getPointer(), "id") + " " + message + "]", DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS);
  }

  /**
   * @return the name of the class that a Class value points to.
   */
  @NotNull
  public String getOCClassName(@NotNull LLValue classValue) throws ExecutionException, DBCannotEvaluateException {
    // The result's readable text is expected to contain the name in double quotes.
    String text = evaluate("(const char *)class_getName(" + cast(classValue.getPointer(), "Class") + ")",
                           DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS).getReadableValue();
    Matcher matcher = QUOTED.matcher(text);
    // Text without a quoted part, such as a nil result, fails here instead of returning a partial
    // name.
    if (!matcher.find()) throw new DBCannotEvaluateException("no class name in " + text);
    return matcher.group(1);
  }

  @NotNull
  public List<LLValue> getVariableChildrenRange(@NotNull LLValue value, int from, int count)
    throws ExecutionException, DBCannotCollectVariablesException {
    checkExpiration();
    return myDriver.getVariableChildren(value, from, count);
  }

  @NotNull
  public CidrStackFrame.CachedTypeInfo getTypeInfo(@NotNull String type) {
    // Does not check expiration, because it asks only the frame and never the driver.
    return myFrame.getTypeInfo(type);
  }

  /**
   * Stops the work once the frame is no longer current.
   */
  public void checkExpiration() throws ExecutionException {
    // A null expirable never expires.
    if (myExpirable != null && myExpirable.isExpired()) {
      throw new ExecutionException("the frame is no longer current");
    }
  }
}
