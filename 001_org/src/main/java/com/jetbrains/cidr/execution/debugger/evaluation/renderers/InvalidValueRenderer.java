package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;

import org.jetbrains.annotations.NotNull;

/**
 * A value the debugger could not read: its text is the debugger's error, and it has no children.
 */
public class InvalidValueRenderer extends ValueRenderer {
  public InvalidValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value);
  }
}
