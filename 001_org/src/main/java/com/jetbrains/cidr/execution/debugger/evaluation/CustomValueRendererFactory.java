package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension that renders some values its own way, ahead of the built-in renderers.
 */
public interface CustomValueRendererFactory {
  ExtensionPointName<CustomValueRendererFactory> EP_NAME = ExtensionPointName.create("com.jetbrains.cidr.debugger.customValueRendererFactory");

  /**
   * @return a renderer for the value, or null to leave it to the next factory.
   */
  @Nullable
  ValueRenderer createRenderer(@NotNull CidrPhysicalValue value, @NotNull LLValue var, @NotNull EvaluationContext context) throws ExecutionException;
}
