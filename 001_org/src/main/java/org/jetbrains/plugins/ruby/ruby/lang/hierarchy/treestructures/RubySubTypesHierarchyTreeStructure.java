/*
 * Gives each class or module its direct subtypes as children, built when a node is expanded. The
 * root is the starting container, marked as the base.
 */
package org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.hierarchy.RubyTypeHierarchyNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The class or module and, below each, the classes and modules derived from it directly.
 */
public class RubySubTypesHierarchyTreeStructure extends HierarchyTreeStructure {
  public RubySubTypesHierarchyTreeStructure(@NotNull final Project project, @NotNull final RContainer container) {
    super(project, new RubyTypeHierarchyNodeDescriptor(project, null, container, true));
  }

  /**
   * Lets a subclass choose its own root, such as the top of a superclass chain.
   */
  protected RubySubTypesHierarchyTreeStructure(@NotNull final Project project, @NotNull final HierarchyNodeDescriptor root) {
    super(project, root);
  }

  @Override
  protected Object[] buildChildren(final HierarchyNodeDescriptor descriptor) {
    final RContainer container = ((RubyTypeHierarchyNodeDescriptor) descriptor).getContainerElement();
    if (container == null) {
      // An element that is gone gets no children.
      return new Object[0];
    }
    final List<RContainer> subTypes = RubyTypeHierarchyUtil.getDirectSubTypes(container);
    final Object[] result = new Object[subTypes.size()];
    for (int i = 0; i < result.length; i++) {
      // Each subtype node has the expanded node as its parent and is not marked as the base.
      result[i] = new RubyTypeHierarchyNodeDescriptor(myProject, descriptor, subTypes.get(i), false);
    }
    return result;
  }
}
