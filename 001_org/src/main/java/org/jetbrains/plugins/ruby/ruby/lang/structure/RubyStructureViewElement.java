package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;

/**
 * A node of a Ruby file's structure view. Its children are the classes, modules and methods declared
 * in its container; subclasses widen what is shown (test calls, rake tasks) by giving other psi
 * children and accepting more of them.
 */
public class RubyStructureViewElement implements StructureViewTreeElement {
  private final RPsiElement myElement;
  private final boolean myIsTreeRoot;

  public RubyStructureViewElement(@NotNull final RPsiElement element) {
    this(element, false);
  }

  public RubyStructureViewElement(@NotNull final RPsiElement element, final boolean isTreeRoot) {
    myElement = element;
    myIsTreeRoot = isTreeRoot;
  }

  @NotNull
  public RPsiElement getValue() {
    return myElement;
  }

  /**
   * Containers (file, class, module, method) and the root have children.
   */
  protected boolean canElementHaveChildren() {
    return myIsTreeRoot || myElement instanceof RContainer;
  }

  /**
   * @return the elements looked at for children: the structure elements of a container
   */
  protected List<? extends RPsiElement> getElementPsiChildren() {
    if (myElement instanceof RContainer) {
      return ((RContainer)myElement).getStructureElements();
    }
    return Collections.emptyList();
  }

  /**
   * Adds the child to the shown elements when it is a class, module or method.
   *
   * @return whether the child was taken
   */
  protected boolean processPsiChild(@NotNull final RPsiElement child, @NotNull final List<RPsiElement> elements) {
    if (child instanceof RContainer) {
      elements.add(child);
      return true;
    }
    return false;
  }

  protected RubyStructureViewElement createTreeElement(@NotNull final RPsiElement psiElement, final boolean isTreeRoot) {
    return new RubyStructureViewElement(psiElement, isTreeRoot);
  }

  @NotNull
  public StructureViewTreeElement[] getChildren() {
    if (!canElementHaveChildren()) {
      return EMPTY_ARRAY;
    }
    final List<RPsiElement> elements = new ArrayList<RPsiElement>();
    for (RPsiElement child : getElementPsiChildren()) {
      processPsiChild(child, elements);
    }
    final StructureViewTreeElement[] children = new StructureViewTreeElement[elements.size()];
    for (int i = 0; i < children.length; i++) {
      children[i] = createTreeElement(elements.get(i), false);
    }
    return children;
  }

  /**
   * The element's own presentation; an element without one shows its name.
   */
  @NotNull
  public ItemPresentation getPresentation() {
    final ItemPresentation presentation = myElement.getPresentation();
    return presentation != null ? presentation : new PresentationData(myElement.getName(), null, null, null);
  }

  /**
   * Opens the element's file at the line and column the element starts at.
   */
  public void navigate(final boolean requestFocus) {
    final OpenFileDescriptor descriptor = RStubBasedPsiElementBase.getOpenFileDescriptor(myElement);
    if (descriptor != null) {
      descriptor.navigate(requestFocus);
    }
  }

  public boolean canNavigate() {
    return myElement.isValid();
  }

  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
