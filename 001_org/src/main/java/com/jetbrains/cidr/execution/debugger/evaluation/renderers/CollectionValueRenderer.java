/*
 * Renders a collection's children. The element count is computed once per renderer and cached in a
 * field, and elements and map entries are named by their position. Map entries become
 * MapElementValue nodes whose key and value children both point back to this renderer, so their
 * evaluation expressions come from it.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a collection object: its element count is asked once, and each element, or key and value of a map,
 * becomes a child at the next position.
 */
public abstract class CollectionValueRenderer extends ContainerValueRenderer {
  /**
   * Null means the count has not been computed yet.
   */
  private Integer myChildrenCount;

  protected CollectionValueRenderer(@NotNull CidrPhysicalValue value) {
    super(value);
  }

  @Override
  protected int computeChildrenCount(@NotNull EvaluationContext context)
    throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    if (myChildrenCount == null) {
      // If doComputeChildrenCount throws, the field stays null and the next call tries again.
      myChildrenCount = doComputeChildrenCount(context);
    }
    return myChildrenCount;
  }

  protected abstract int doComputeChildrenCount(@NotNull EvaluationContext context)
    throws DBCannotCollectVariablesException, ExecutionException, DBCannotEvaluateException;

  @NotNull
  protected CidrValue nextElementValue(@NotNull LLValue element, @NotNull EvaluationContext context) {
    int index = nextIndex();
    // The index from nextIndex sets both the name, for example "[3]", and the element's position.
    return new CidrElementValue(element, "[" + index + "]", this, index);
  }

  @NotNull
  protected CidrValue nextMapElementValue(@NotNull EvaluationContext context, @NotNull LLValue key, @NotNull LLValue value) {
    int index = nextIndex();
    // The key and value take one index between them and are named "key" and "value" under the
    // "[n]" entry.
    return new MapElementValue("[" + index + "]", new CidrElementValue(key, "key", this, index), new CidrElementValue(value, "value", this, index));
  }

  /**
   * An entry of a map, with its key and value as children.
   */
  public static class MapElementValue extends CidrValue {
    private final CidrElementValue myKey;
    private final CidrElementValue myValue;

    public MapElementValue(@NotNull String name, @NotNull CidrElementValue key, @NotNull CidrElementValue value) {
      super(name);
      myKey = key;
      myValue = value;
    }

    @Override
    public void computeChildren(XCompositeNode node) {
      XValueChildrenList children = new XValueChildrenList();
      children.add(myKey.getName(), myKey);
      children.add(myValue.getName(), myValue);
      // Passes true, so the node gets its key and value in one final batch, unlike
      // CidrValue.addAllTo, which passes false.
      node.addChildren(children, true);
    }
  }
}
