/*
 * Holds a block-local variable's declaration. The code block is passed up as the scope and also
 * kept here with its own type, so getCodeBlock returns it as RCodeBlock while getScope returns the
 * same object as RPsiElement.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.ParameterAccessImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.BlockCallLocalVariableAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

/**
 * The declaration of a block-local variable, "y" in "{ |x; y| ... }"; it lives in its code block.
 */
public class BlockCallLocalVariableAccessImpl extends ParameterAccessImpl implements BlockCallLocalVariableAccess {
  /**
   * The same object as the scope, held again only to keep its narrower type.
   */
  private final RCodeBlock myCodeBlock;

  public BlockCallLocalVariableAccessImpl(@NotNull final RPsiElement usage, @NotNull final RCodeBlock codeBlock) {
    super(usage, codeBlock);
    myCodeBlock = codeBlock;
  }

  @NotNull
  public RCodeBlock getCodeBlock() {
    return myCodeBlock;
  }
}
