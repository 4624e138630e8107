package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;
import org.jetbrains.annotations.NotNull;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * case value when ... else ... end
 */
public interface RCaseStatement extends RPsiElement, RBlockStatement, RLoopStatement {
  RElseBlock getElseCase();

  /**
   * @return the value after case, or null
   */
  RPsiElement getExpression();

  /**
   * @return the when branches, in order
   */
  @NotNull
  List<RWhenCase> getCases();
}
