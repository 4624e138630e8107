/*
 * Maps the three Ruby visibility keywords to Visibility values and tests whether a statement node
 * consists of exactly one such keyword.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;

public class VisibilityUtil {
  private VisibilityUtil() {
  }

  @Nullable
  public static Visibility getVisibility(@NotNull String methodName) {
    // Matching is exact and case-sensitive, so "Private" or "public " yields null.
    if (methodName.equals("public")) return Visibility.PUBLIC;
    if (methodName.equals("private")) return Visibility.PRIVATE;
    if (methodName.equals("protected")) return Visibility.PROTECTED;
    return null;
  }

  public static boolean isVisibilityChangeCall(ASTNode node) {
    if (node == null) return false;
    if (!RCompoundStatementNavigator.isStatementNode(node)) return false;
    // The whole node text must equal the keyword, so "private :foo" does not count as a visibility
    // change.
    return (getVisibility(node.getText()) != null);
  }
}
