/*
 * Looks one level up from an element to find the operator assignment it is the object of.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;

/**
 * Finds the operator assignment (a += 1) an element is the left-hand side of.
 */
public class RSelfAssignmentExpressionNavigator {
  private RSelfAssignmentExpressionNavigator() {
  }

  @Nullable
  public static RSelfAssignmentExpression getSelfAssignmentByLeftPart(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    // Only the direct parent is checked, and the element must be the very object getObject
    // returns; a deeper descendant, or any other child of the assignment, gives null.
    if (parent instanceof RSelfAssignmentExpression && ((RSelfAssignmentExpression)parent).getObject() == element) {
      return (RSelfAssignmentExpression)parent;
    }
    return null;
  }
}
