package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.BlockParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;

/**
 * The declaration of a block variable, "x" in "each { |x| ... }"; its scope is the block's owner.
 */
public class BlockParameterAccessImpl extends ParameterAccessImpl implements BlockParameterAccess {
  private final RBlockVariables myBlockVariables;

  public BlockParameterAccessImpl(@NotNull final RPsiElement usage, @NotNull final RBlockVariables blockVariables) {
    super(usage, blockVariables.getScope());
    myBlockVariables = blockVariables;
  }

  @NotNull
  public RBlockVariables getBlockVariables() {
    return myBlockVariables;
  }
}
