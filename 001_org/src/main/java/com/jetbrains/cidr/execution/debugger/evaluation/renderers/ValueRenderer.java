package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import org.jetbrains.annotations.NotNull;

/**
 * Computes the text and the children shown for a value. This plain renderer shows the debugger's text and no
 * children; subclasses render particular kinds of values.
 */
public class ValueRenderer {
  @NotNull protected final CidrPhysicalValue myValue;
  private boolean myChildrenComputed;

  public ValueRenderer(@NotNull CidrPhysicalValue value) {
    myValue = value;
  }

  @NotNull
  public String computeValue(@NotNull EvaluationContext context) throws ExecutionException {
    return doComputeValue(context);
  }

  @NotNull
  protected String doComputeValue(@NotNull EvaluationContext context) throws ExecutionException {
    return myValue.getVar().getReadableValue();
  }

  /**
   * Whether the children are best printed to the console by their description.
   */
  protected boolean shouldPrintChildrenConsoleDescription() {
    return false;
  }

  /**
   * Adds the next batch of children to the node; a failure of the debugger is shown on the node.
   */
  public void computeChildren(@NotNull EvaluationContext context, @NotNull XCompositeNode container) {
    try {
      doComputeChildren(context, container, !myChildrenComputed);
      myChildrenComputed = true;
    }
    catch (ExecutionException | DBCannotCollectVariablesException | DBCannotEvaluateException e) {
      container.setErrorMessage(e.getMessage());
    }
  }

  protected void doComputeChildren(@NotNull EvaluationContext context, @NotNull XCompositeNode container, boolean initial)
    throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    container.addChildren(new XValueChildrenList(), true);
  }

  /**
   * The expression that reads a child of this value again, a struct member by default.
   */
  @NotNull
  public String getChildEvaluationExpression(@NotNull CidrPhysicalValue child, boolean needDereference) {
    return myValue.getEvaluationExpression() + "." + child.getName();
  }

  @NotNull
  protected LLValue messageSendToSelf(@NotNull String message, @NotNull String type, @NotNull EvaluationContext context)
    throws ExecutionException, DBCannotEvaluateException {
    String send = "[" + EvaluationContext.cast(myValue.getVar().getPointer(), "id") + " " + message + "]";
    return context.evaluate(context.castIDToNumber(send, type), DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS);
  }

  @NotNull
  protected LLValue messageSendToSelf(@NotNull String message, @NotNull EvaluationContext context)
    throws ExecutionException, DBCannotEvaluateException {
    return context.messageSend(myValue.getVar(), message);
  }
}
