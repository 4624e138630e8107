/*
 * Builds a chain from a class to its superclass: each node's only child is the class it extends,
 * so the tree reads upward from the root.
 */
package org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.hierarchy.RubyTypeHierarchyNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The class and, below each class, the class it extends.
 */
public class RubySuperHierarchyTreeStructure extends HierarchyTreeStructure {
  public RubySuperHierarchyTreeStructure(@NotNull final Project project, @NotNull final RContainer container) {
    // The starting container is the root and is marked as the base.
    super(project, new RubyTypeHierarchyNodeDescriptor(project, null, container, true));
  }

  @Override
  protected Object[] buildChildren(final HierarchyNodeDescriptor descriptor) {
    final RContainer container = ((RubyTypeHierarchyNodeDescriptor) descriptor).getContainerElement();
    // A module, or a class with no superclass found, gives null and so ends the chain.
    final RClass superClass = container != null ? RubyTypeHierarchyUtil.getSuperClass(container) : null;
    if (superClass == null) {
      return new Object[0];
    }
    // The single child becomes the next node of the chain when it is expanded.
    return new Object[]{new RubyTypeHierarchyNodeDescriptor(myProject, descriptor, superClass, false)};
  }
}
