package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A method signature, or a part of it, as a pattern over the call's arguments: a single parameter
 * ({@link ParamDefLeaf}), a sequence, alternatives, repetition, an array or a hash of parameters.
 */
public abstract class ParamDefExpression implements ParamDefExpressionConvertable {

  /**
   * Every way this expression can take arguments from position start on.
   *
   * @param args   the arguments, in order
   * @param start  the first argument to take
   * @param before the match of the arguments before start
   * @return the matches after this expression, each with the position after the arguments it took
   */
  @NotNull
  public abstract List<ParamDefMatch> match(@NotNull List<RPsiElement> args, int start, @NotNull ParamDefMatch before);

  @NotNull
  public ParamDefExpression toExpr() {
    return this;
  }
}
