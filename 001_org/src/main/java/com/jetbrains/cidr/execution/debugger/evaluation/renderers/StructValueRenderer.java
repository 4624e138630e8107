/*
 * Renders values that have members and lists those members as child nodes. createIfStruct asks the
 * debugger for at most the first child, and returns null when there is none or when children
 * cannot be collected. doComputeChildren then fetches all the members in one range, wraps each one
 * as a CidrPhysicalValue with this renderer as its parent, and adds them to the node in a single
 * call.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders a value with members, which the debugger lists as its children.
 */
public class StructValueRenderer extends ValueRenderer {
  /**
   * When false, each member is read again by evaluating its expression instead of being used as
   * the backend listed it.
   */
  private final boolean mySupportsChildVarReferencing;

  protected StructValueRenderer(@NotNull CidrPhysicalValue value, boolean supportsChildVarReferencing) {
    super(value);
    mySupportsChildVarReferencing = supportsChildVarReferencing;
  }

  /**
   * A renderer for a value that has members, or null.
   */
  @Nullable
  public static ValueRenderer createIfStruct(@NotNull CidrPhysicalValue value, boolean supportsChildVarReferencing, @NotNull EvaluationContext context)
    throws ExecutionException {
    try {
      // The range 0 to 1 fetches one child at most, which is enough to tell whether the value has
      // members without listing them all.
      if (context.getVariableChildrenRange(value.getVar(), 0, 1).isEmpty()) return null;
    }
    catch (DBCannotCollectVariablesException e) {
      // A failure to collect children counts as having none, so the caller gets null instead of an
      // exception.
      return null;
    }
    return new StructValueRenderer(value, supportsChildVarReferencing);
  }

  /**
   * Without child referencing in the backend, each member is evaluated again by its expression, so that it can be
   * expanded in turn.
   */
  @Override
  protected void doComputeChildren(@NotNull EvaluationContext context, @NotNull XCompositeNode container, boolean initial)
    throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    List<CidrValue> children = new ArrayList<>();
    // Integer.MAX_VALUE as the end asks for every member in one call; the initial flag plays no
    // part here.
    for (LLValue member : context.getVariableChildrenRange(myValue.getVar(), 0, Integer.MAX_VALUE)) {
      CidrPhysicalValue child = new CidrPhysicalValue(member, member.getName(), this);
      if (!mySupportsChildVarReferencing) {
        // The member is fetched again by its own expression, so the new value is one the backend
        // can expand in turn.
        child = new CidrPhysicalValue(context.evaluate(child.getEvaluationExpression(), DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS),
                                      member.getName(), this);
      }
      children.add(child);
    }
    CidrValue.addAllTo(children, container);
  }
}
