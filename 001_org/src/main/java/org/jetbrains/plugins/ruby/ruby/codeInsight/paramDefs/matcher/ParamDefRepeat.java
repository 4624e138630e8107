package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A parameter repeated from min to max times (max -1: no limit). With singleArgument each
 * repetition takes exactly one argument; otherwise a repetition may take several (a complex
 * argument), but never none.
 */
public class ParamDefRepeat extends ParamDefExpression {
  private final ParamDefExpression myExpression;
  private final int myMin;
  private final int myMax;
  private final boolean mySingleArgument;

  public ParamDefRepeat(@NotNull final ParamDefExpression expression, final int min, final int max, final boolean singleArgument) {
    myExpression = expression;
    myMin = min;
    myMax = max;
    mySingleArgument = singleArgument;
  }

  @NotNull
  @Override
  public List<ParamDefMatch> match(@NotNull final List<RPsiElement> args, final int start, @NotNull final ParamDefMatch before) {
    // Longest runs first, so that the usual reading of a call comes first.
    final List<ParamDefMatch> result = new ArrayList<ParamDefMatch>();
    List<ParamDefMatch> current = Collections.singletonList(before.moveTo(start));
    for (int count = 0; !current.isEmpty(); count++) {
      if (count >= myMin) result.addAll(0, current);
      if (myMax >= 0 && count >= myMax) break;
      final List<ParamDefMatch> next = new ArrayList<ParamDefMatch>();
      for (ParamDefMatch match : current) {
        for (ParamDefMatch extended : myExpression.match(args, match.getEnd(), match)) {
          final int taken = extended.getEnd() - match.getEnd();
          if (taken > 0 && (!mySingleArgument || taken == 1)) next.add(extended);
        }
      }
      current = next;
    }
    return result;
  }
}
