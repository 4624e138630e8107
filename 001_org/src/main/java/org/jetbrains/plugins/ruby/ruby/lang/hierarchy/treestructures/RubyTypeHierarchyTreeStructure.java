package org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.hierarchy.RubyTypeHierarchyNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The whole hierarchy of a class or module: its superclasses from the topmost down to it, and below it the
 * classes and modules derived from it.
 */
public class RubyTypeHierarchyTreeStructure extends RubySubTypesHierarchyTreeStructure {
  private final HierarchyNodeDescriptor myChainEnd;

  public RubyTypeHierarchyTreeStructure(@NotNull final Project project, @NotNull final RContainer container) {
    this(project, buildChain(project, container));
  }

  private RubyTypeHierarchyTreeStructure(@NotNull final Project project, @NotNull final List<HierarchyNodeDescriptor> chain) {
    super(project, chain.get(0));
    myChainEnd = chain.get(chain.size() - 1);
    setBaseElement(myChainEnd);
  }

  /**
   * @return the descriptors from the topmost superclass down to the container, each the parent of the next
   */
  private static List<HierarchyNodeDescriptor> buildChain(@NotNull final Project project, @NotNull final RContainer container) {
    final List<RContainer> supers = new ArrayList<RContainer>();
    for (RClass superClass = RubyTypeHierarchyUtil.getSuperClass(container);
         superClass != null && !supers.contains(superClass) && superClass != container;
         superClass = RubyTypeHierarchyUtil.getSuperClass(superClass)) {
      supers.add(0, superClass);
    }
    final List<HierarchyNodeDescriptor> chain = new ArrayList<HierarchyNodeDescriptor>();
    HierarchyNodeDescriptor parent = null;
    for (RContainer each : supers) {
      parent = new RubyTypeHierarchyNodeDescriptor(project, parent, each, false);
      chain.add(parent);
    }
    chain.add(new RubyTypeHierarchyNodeDescriptor(project, parent, container, true));
    return chain;
  }

  @Override
  protected Object[] buildChildren(final HierarchyNodeDescriptor descriptor) {
    // above the container each superclass has the next one down the chain as its only child
    final HierarchyNodeDescriptor next = nextInChain(descriptor);
    return next != null ? new Object[]{next} : super.buildChildren(descriptor);
  }

  private HierarchyNodeDescriptor nextInChain(final HierarchyNodeDescriptor descriptor) {
    for (Object node = myChainEnd; node instanceof HierarchyNodeDescriptor; node = ((HierarchyNodeDescriptor) node).getParentDescriptor()) {
      if (((HierarchyNodeDescriptor) node).getParentDescriptor() == descriptor) {
        return (HierarchyNodeDescriptor) node;
      }
    }
    return null;
  }
}
