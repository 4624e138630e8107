package com.jetbrains.cidr.execution.debugger.evaluation;

import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value the debugger holds: a variable, an evaluated expression or a child of another value. A child is
 * re-read by the expression its parent's renderer builds for it.
 */
public class CidrPhysicalValue extends CidrValue {
  @NotNull protected final LLValue myVar;
  @Nullable protected final ValueRenderer myParentRenderer;

  public CidrPhysicalValue(@NotNull LLValue var, @NotNull String name, @Nullable ValueRenderer parentRenderer) {
    super(name);
    myVar = var;
    myParentRenderer = parentRenderer;
  }

  @NotNull
  public LLValue getVar() {
    return myVar;
  }

  @NotNull
  public String getType() {
    return myVar.getType();
  }

  @NotNull
  public String getEvaluationExpression() {
    return myParentRenderer != null ? myParentRenderer.getChildEvaluationExpression(this, false) : myVar.getName();
  }

  @NotNull
  public CidrDebuggerTypesHelper getTypesHelper() {
    return CidrDebuggerTypesHelper.INSTANCE;
  }

  /**
   * An Objective-C object: an id, a pointer to an NS class, or any pointer the debugger knows as an object's.
   */
  public boolean isNSObject() {
    String type = CidrDebuggerTypesHelper.unwrapSwiftOptionalTypeIfNecessary(myVar.getBestType());
    return myVar.isObjCObjectPointer() || type.equals("id") || type.matches("(const )?(__)?NS\\w* ?\\*") || type.startsWith("Foundation.NS");
  }

  /**
   * Swift types are qualified by their module, as in "Foundation.NSArray" or "Swift.Optional<...>".
   */
  public boolean isSwift() {
    return getType().matches("[A-Z]\\w*\\.\\w.*");
  }

  public boolean isSwiftOptional() {
    return isSwift() && !CidrDebuggerTypesHelper.unwrapSwiftOptionalTypeIfNecessary(getType()).equals(getType());
  }
}
