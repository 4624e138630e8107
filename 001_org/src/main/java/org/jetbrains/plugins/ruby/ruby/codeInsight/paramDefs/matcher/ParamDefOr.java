/*
 * Collects every match of each alternative, all tried from the same start and the same earlier
 * match, in the order the alternatives were given. Callers that take the first match covering all
 * arguments therefore prefer the earlier alternative.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Alternatives (e.g. two signatures of one method): the matches of each, the first alternative's
 * first.
 */
public class ParamDefOr extends ParamDefExpression {
  private final ParamDefExpression[] myAlternatives;

  public ParamDefOr(@NotNull final ParamDefExpression... alternatives) {
    myAlternatives = alternatives;
  }

  @NotNull
  @Override
  public List<ParamDefMatch> match(@NotNull final List<RPsiElement> args, final int start, @NotNull final ParamDefMatch before) {
    final List<ParamDefMatch> result = new ArrayList<ParamDefMatch>();
    for (ParamDefExpression alternative : myAlternatives) {
      // An alternative that fails adds nothing. With no alternatives the result is empty, so this
      // point of the pattern fails.
      result.addAll(alternative.match(args, start, before));
    }
    return result;
  }
}
