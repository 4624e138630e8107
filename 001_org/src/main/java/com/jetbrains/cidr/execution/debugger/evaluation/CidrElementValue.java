/*
 * Wraps an LLValue as a container element, keeping its position, under a display name and with the
 * renderer of its container as parent.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * An element of a container, at its position in the container.
 */
public class CidrElementValue extends CidrPhysicalValue {
  /**
   * Shared by a map entry's key and value, which carry the same index.
   */
  private final int myIndex;

  public CidrElementValue(@NotNull LLValue var, @NotNull String name, @NotNull ValueRenderer parentRenderer, int index) {
    super(var, name, parentRenderer);
    myIndex = index;
  }

  public int getIndex() {
    return myIndex;
  }
}
