package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * Finds the name of a class or module that an element is: Foo in class Foo, or Bar in class Foo::Bar
 * (a method's name is none).
 */
public class RNameNavigator {
  private RNameNavigator() {
  }

  @Nullable
  public static RName getRName(@NotNull final PsiElement element) {
    PsiElement current = element;
    PsiElement parent = current.getParent();
    while (parent instanceof RReference && ((RReference)parent).getValue() == current) {
      current = parent;
      parent = current.getParent();
    }
    return parent instanceof RName && !(parent.getParent() instanceof RMethod) ? (RName)parent : null;
  }
}
