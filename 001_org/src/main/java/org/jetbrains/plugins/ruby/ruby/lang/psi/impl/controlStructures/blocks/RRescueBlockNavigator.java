/*
 * Maps an element back to the rescue block that holds it through its block variables, and returns
 * null at each step that fails.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockVariableNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;

public class RRescueBlockNavigator {

  private RRescueBlockNavigator(){}

  @Nullable
  public static RRescueBlock getByRPsiElement(@NotNull final RPsiElement element) {
    // The element must first resolve to a block-variables node. The identity check below then
    // requires that node to be the rescue block's own first block-variables child, not just any
    // child of that block.
    final RBlockVariables blockVars = RBlockVariableNavigator.getByRPsiElement(element);
    if (blockVars == null) {
      return null;
    }
    PsiElement parent = blockVars.getParent();
    if (parent instanceof RRescueBlock) {
      RRescueBlock rescueBlock = (RRescueBlock) parent;
      if (rescueBlock.getBlockVariables() == blockVars) {
        return rescueBlock;
      }
    }
    return null;
  }
}
