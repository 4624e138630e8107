package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;

/**
 * The declaration of the exception variable of a rescue clause, "e" in "rescue E => e".
 */
public class RescueBlockParameterAccessImpl extends ParameterAccessImpl {
  public RescueBlockParameterAccessImpl(@NotNull final RPsiElement usage, @NotNull final RRescueBlock block) {
    super(usage, block);
  }
}
