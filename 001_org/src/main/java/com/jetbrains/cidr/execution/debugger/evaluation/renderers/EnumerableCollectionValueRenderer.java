/*
 * Renders a debugger collection value by pulling its children one at a time from a
 * subclass-supplied enumerator and handing them to the UI in batches. The subclass prepares its
 * enumeration state once in willExpand and then supplies each child from nextChild.
 * doComputeChildren may run several times on the same instance, once per "show more" request, and
 * each run carries on from where the previous batch stopped. When the subclass can report a count,
 * the node shows how many children remain; otherwise it shows an open-ended "more" marker.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EnumerableCollectionValueRenderer extends CollectionValueRenderer {

  /**
   * Keeps willExpand from running again on later batch requests, so the enumeration state it sets
   * up is not reset and the next batch continues rather than starting over.
   */
  private boolean willExpandCalled;

  public EnumerableCollectionValueRenderer(CidrPhysicalValue value, EvaluationContext frame) {
    super(value);
  }

  @Override
  protected final void doComputeChildren(
    @NotNull EvaluationContext context, @NotNull XCompositeNode container, boolean positionContainer)
    throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {

    // The flag is set only after willExpand returns, so if willExpand throws, the next request
    // calls it again.
    if (!willExpandCalled) {
      willExpand(context);
      willExpandCalled = true;
    }

    final int totalCount = computeChildrenCount(context);
    final List<CidrValue> children = new ArrayList<CidrValue>(getBatchSize());
    boolean hasMoreChildren = false;
    // The loop stops when the container is discarded, when the enumerator runs out (null), when a
    // counted collection reaches its total, or on a batch boundary. For example, with a batch size
    // of 100 and 250 elements, the first call stops at index 100 and reports 150 remaining.
    while (true) {
      // An obsolete container is dropped without adding anything, so children already fetched in
      // this call are not shown.
      if (container.isObsolete()) return;
      CidrValue nextValue = nextChild(context);
      if (nextValue == null) break;
      children.add(nextValue);
      if (isCounted() && getCurrentIndex() == totalCount) break;
      if (getCurrentIndex() % getBatchSize() == 0) {
        hasMoreChildren = true;
        break;
      }
    }

    CidrValue.addAllTo(children, container);

    if (isCounted()) {
      final int remainingChildren = totalCount - getCurrentIndex();
      if (remainingChildren > 0) {
        container.tooManyChildren(remainingChildren);
      }
    }
    else {
      if (hasMoreChildren) {
        // -1 means the number of remaining children is unknown.
        container.tooManyChildren(-1);
      }
    }
  }

  /**
   * Subclasses return false when the total is not meaningful. Only nextChild returning null or a
   * batch boundary then ends a call.
   */
  protected boolean isCounted() {
    return true;
  }

  protected void willExpand(EvaluationContext context) throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
  }

  @Nullable
  protected abstract CidrValue nextChild(EvaluationContext context) throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException;
}
