/*
 * Maps an element back to the singleton class object whose expression it is, by checking its
 * direct parent.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;

/**
 * Finds the singleton class object (self in class << self) an element is.
 */
public class RClassObjectNavigator {
  private RClassObjectNavigator() {
  }

  @Nullable
  public static RClassObject getByElement(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    // This is an identity test against getExpression, so only the object's own expression matches
    // and nothing nested inside it does.
    if (parent instanceof RClassObject && ((RClassObject)parent).getExpression() == element) {
      return (RClassObject)parent;
    }
    return null;
  }
}
