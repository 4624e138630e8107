package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a value whose children are elements at positions, handed out in batches.
 */
public abstract class ContainerValueRenderer extends ValueRenderer {
  private static final int BATCH_SIZE = 100;
  private int myCurrentIndex;

  protected ContainerValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value);
  }

  protected int getBatchSize() {
    return BATCH_SIZE;
  }

  /**
   * The position of the next element to hand out.
   */
  protected int getCurrentIndex() {
    return myCurrentIndex;
  }

  protected int nextIndex() {
    return myCurrentIndex++;
  }

  protected abstract int computeChildrenCount(@NotNull EvaluationContext context)
    throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException;

  /**
   * Adds the values as the elements from the current position on, named "[index]" or else by their own names.
   */
  protected void addElementsTo(@NotNull EvaluationContext context, @NotNull List<LLValue> elements, @NotNull XCompositeNode container,
                               boolean indexNames) throws ExecutionException {
    List<CidrValue> values = new ArrayList<>();
    for (LLValue element : elements) {
      context.checkExpiration();
      int index = nextIndex();
      values.add(new CidrElementValue(element, indexNames ? "[" + index + "]" : element.getName(), this, index));
    }
    CidrValue.addAllTo(values, container);
  }
}
