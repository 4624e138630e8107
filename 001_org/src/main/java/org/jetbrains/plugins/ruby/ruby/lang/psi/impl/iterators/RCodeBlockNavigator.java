package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class RCodeBlockNavigator {

  private RCodeBlockNavigator() {}

  /**
   * Returns the code block whose direct child is the given compound statement, or null.
   */
  @Nullable
  public static RCodeBlock getByBlockCmsSt(@NotNull final RCompoundStatement element) {
    final PsiElement parent = element.getParent();
    // Only the immediate parent is checked, so a compound statement nested any deeper yields null.
    return parent instanceof RCodeBlock ? (RCodeBlock) parent : null;
  }
}
