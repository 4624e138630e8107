/*
 * Wraps a class or module as a node of a hierarchy tree; its text is the container's name with its
 * location.
 */
package org.jetbrains.plugins.ruby.ruby.lang.hierarchy;

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

/**
 * A class or module in a type hierarchy tree, shown by its name and where it is declared.
 */
public class RubyTypeHierarchyNodeDescriptor extends HierarchyNodeDescriptor {
  public RubyTypeHierarchyNodeDescriptor(@NotNull final Project project, @Nullable final NodeDescriptor parentDescriptor,
                                         @NotNull final RContainer container, final boolean isBase) {
    super(project, parentDescriptor, container, isBase);
  }

  @Nullable
  public RContainer getContainerElement() {
    // Null when the descriptor no longer holds an element.
    return (RContainer) getPsiElement();
  }

  @Override
  public String toString() {
    final RContainer container = getContainerElement();
    // An invalid element, for example one removed by an edit, shows as empty text rather than
    // being read.
    return container != null && container.isValid() ? RContainerPresentationUtil.getContainerNameWithLocation(container, false) : "";
  }
}
