/*
 * Finds the file that directly holds a compound statement: the parent is returned only when it is
 * itself an RFile, so a nested statement yields null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RFileNavigator {

  public static @Nullable RFile getByRCompoundStatement(@NotNull
                                                                  RCompoundStatement statement) {
    PsiElement parentElement = statement.getParent();
    if (parentElement instanceof RFile) {
      return (RFile)parentElement;
    }
    return null;
  }


}
