package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named value of the debugger's variables tree.
 */
public abstract class CidrValue extends XValue {
  @NotNull protected final String myName;

  protected CidrValue(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  /**
   * Adds the values to the node as a batch that may be followed by more.
   */
  public static void addAllTo(@NotNull List<? extends CidrValue> values, @NotNull XCompositeNode container) {
    XValueChildrenList list = new XValueChildrenList();
    for (CidrValue value : values) {
      list.add(value.getName(), value);
    }
    container.addChildren(list, false);
  }
}
