package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A list of statements: a file's, a body's, a branch's; its value is the last statement's.
 */
public interface RCompoundStatement extends RExpression {
  /**
   * @return the statements, in order
   */
  @NotNull
  List<RPsiElement> getStatements();
}
