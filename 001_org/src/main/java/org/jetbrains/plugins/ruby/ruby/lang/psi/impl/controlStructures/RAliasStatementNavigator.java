/*
 * Checks only an element's direct parent to tell whether the element is an operand of an alias
 * statement. Both public lookups share one helper, passing index 0 for the new name and 1 for the
 * old name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;

/**
 * Finds the alias statement an element is the new name (first operand) or the old name (second
 * operand) of: alias new old.
 */
public class RAliasStatementNavigator {
  private RAliasStatementNavigator() {
  }

  @Nullable
  public static RAliasStatement getAliasByNewName(@NotNull final PsiElement element) {
    return getAliasByOperand(element, 0);
  }

  @Nullable
  public static RAliasStatement getAliasByOldName(@NotNull final PsiElement element) {
    return getAliasByOperand(element, 1);
  }

  /**
   * The match is by identity: the element must be the same object that getChildByFilter returns
   * for this index. An element nested deeper inside an operand, or a parent of any other type,
   * gives null.
   */
  @Nullable
  private static RAliasStatement getAliasByOperand(@NotNull final PsiElement element, final int index) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RAliasStatement &&
        RubyPsiUtil.getInstance().getChildByFilter(parent, RPsiElement.class, index) == element) {
      return (RAliasStatement)parent;
    }
    return null;
  }
}
