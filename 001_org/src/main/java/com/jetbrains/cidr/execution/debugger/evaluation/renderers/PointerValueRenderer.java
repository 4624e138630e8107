/*
 * Renders as a pointer any value whose best type, after trimming, ends in an asterisk. The factory
 * checks only the type text, the shown text stays the inherited debugger text, and children come
 * from StructValueRenderer with child referencing on.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders a C pointer by its address, with the members of what it points to as children.
 */
public class PointerValueRenderer extends StructValueRenderer {
  private PointerValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value, true);
  }

  @Nullable
  public static ValueRenderer createIfPointer(@NotNull CidrPhysicalValue value, @NotNull LLValue var) {
    return var.getBestType().trim().endsWith("*") ? new PointerValueRenderer(value) : null;
  }

  @NotNull
  @Override
  public String getChildEvaluationExpression(@NotNull CidrPhysicalValue child, boolean needDereference) {
    // Members are read through the pointer with ->, and the parentheses keep a compound expression
    // whole, so for p+1 and member x this gives (p+1)->x.
    return "(" + myValue.getEvaluationExpression() + ")->" + child.getName();
  }
}
