/*
 * Finds the body statement that directly owns a compound statement. Only the immediate parent is
 * checked, and any other parent gives null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RBodyStatementNavigator {
  @Nullable
  public static RBodyStatement getByRCompoundStatement(@NotNull final RCompoundStatement statement) {
    final PsiElement parent = statement.getParent();
    return parent instanceof RBodyStatement ? (RBodyStatement)parent : null;
  }
}
